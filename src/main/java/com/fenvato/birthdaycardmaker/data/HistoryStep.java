package com.fenvato.birthdaycardmaker.data;

/**
 * One entry of the editor's undo history: what was done, to which kind of object, and the object
 * before and after. An ADD has no old object; a REMOVE keeps the removed art as its old object.
 */
public class HistoryStep {
    private final StepType stepType;
    private final ObjectType objectType;
    private final Object oldObject;
    private final Object newObject;

    public enum StepType {
        ADD, REMOVE, CHANGE
    }

    public enum ObjectType {
        ClipArt, TextArt, ZoomImage
    }

    public HistoryStep(StepType stepType, ObjectType objectType, Object oldObject, Object newObject) {
        this.stepType = stepType;
        this.objectType = objectType;
        this.oldObject = oldObject;
        this.newObject = newObject;
    }

    public StepType getStepType() {
        return stepType;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public Object getOldObject() {
        return oldObject;
    }

    public Object getNewObject() {
        return newObject;
    }
}
