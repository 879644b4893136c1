/*
 * Exposes five fixed int arrays through static fields; the class is abstract, so it is used only
 * through these fields and never instantiated.
 */
package com.fenvato.birthdaycardmaker;

/**
 * Holds arrays of attribute ids.
 */
public abstract class AttributeIds {
	
	public static final int[] attrIdsOne =	new int[] {
			2130969031
	};
	
	/**
	 * Values in every array are listed in ascending order.
	 */
	public static final int[] attrIdsTwo =	new int[] {
			2130968622,
			2130968658,
			2130968660,
			2130968675,
			2130968788,
			2130968822,
			2130969089,
			2130969285,
			2130969456,
			2130969613
	};
	
	public static final int[] attrIdsThree =	new int[] {
			2130969033,
			2130969080,
			2130969081,
			2130969082,
			2130969083,
			2130969219,
			2130969220,
			2130969359,
			2130969360,
			2130969361,
			2130969362,
			2130969503,
			2130969504,
			2130969505,
			2130969681
	};
	
	public static final int[] attrIdsFour =	new int[] {
			2130968627,
			2130969225,
			2130969397
	};
	
	/**
	 * Ten consecutive values, each one higher than the one before.
	 */
	public static final int[] attrIdsFive =	new int[] {
			2130969226, 
			2130969227, 
			2130969228, 
			2130969229,
			2130969230,
			2130969231,
			2130969232,
			2130969233,
			2130969234,
			2130969235
	};
	
}
