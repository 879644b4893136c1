package com.fenvato.birthdaycardmaker.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.Serializable;

/**
 * The arts placed over a card: image stickers (ClipArt) and styled texts (TextArt). Positions and
 * sizes are layout px of the card layout; template JSON holds card-image px, which the template
 * factories scale. Field names are the Gson keys of a template's card.json.
 */
public class CardArt {
    /**
     * An x or y of CENTER centres the art on that axis when its view is first laid out.
     */
    public static final int CENTER = Integer.MIN_VALUE;

    /**
     * An image sticker. A width or height of 0 lets the view choose its own size.
     */
    public static class ClipArt implements Serializable, Cloneable {
        private static final long serialVersionUID = 1;
        private int id;
        private int z_position;
        private String image;
        private int x = CENTER;
        private int y = CENTER;
        private int width;
        private int height;
        private float rotation;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getZ_position() { return z_position; }
        public void setZ_position(int z) { this.z_position = z; }
        public String getImage() { return image; }
        public void setImage(String image) { this.image = image; }
        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public int getY() { return y; }
        public void setY(int y) { this.y = y; }
        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
        public float getRotation() { return rotation; }
        public void setRotation(float rotation) { this.rotation = rotation; }
    }

    /**
     * A styled text. Colours are "#RRGGBB" or "#AARRGGBB" strings, "" for none. background is a
     * colour string or a file name under assets Pattern/. font is a file name under assets Font/
     * or an absolute font path, "" for none. Shadow offsets run from -5 to 5, alpha and bgOpacity
     * from 0 to 1, letter_space is in ems and line_space is extra px. alignment: 0 left, 1 centre,
     * 2 right. A text_size of 0 lets the view choose one from the card width.
     */
    public static class TextArt implements Serializable, Cloneable {
        private static final long serialVersionUID = 1;
        private int id;
        private int z_position;
        private String text = "";
        private String font = "";
        private float text_size;
        private String text_color = "#000000";
        private int x = CENTER;
        private int y = CENTER;
        private float rotation;
        private int alignment = 1;
        private boolean bold;
        private boolean italic;
        private boolean underline;
        private String border_color = "#FFFFFF";
        private float border_width;
        private boolean shadow_outer;
        private float shadow_x_offset = 2;
        private float shadow_y_offset = 2;
        private float shadow_radius;
        private String shadow_color = "#000000";
        private boolean shadow_inner;
        private float inner_x_offset = 2;
        private float inner_y_offset = 2;
        private float inner_radius = 2;
        private String inner_color = "#000000";
        private String background = "";
        private float bgOpacity = 1;
        private boolean gradient;
        private String gradient_start = "#FF5722";
        private String gradient_center = "#FFEB3B";
        private String gradient_end = "#4CAF50";
        private float letter_space;
        private float line_space;
        private float alpha = 1;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getZ_position() { return z_position; }
        public void setZ_position(int z) { this.z_position = z; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getFont() { return font; }
        public void setFont(String font) { this.font = font; }
        public float getText_size() { return text_size; }
        public void setText_size(float size) { this.text_size = size; }
        public String getText_color() { return text_color; }
        public void setText_color(String color) { this.text_color = color; }
        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public int getY() { return y; }
        public void setY(int y) { this.y = y; }
        public float getRotation() { return rotation; }
        public void setRotation(float rotation) { this.rotation = rotation; }
        public int getAlignment() { return alignment; }
        public void setAlignment(int alignment) { this.alignment = alignment; }
        public boolean isBold() { return bold; }
        public void setBold(boolean bold) { this.bold = bold; }
        public boolean isItalic() { return italic; }
        public void setItalic(boolean italic) { this.italic = italic; }
        public boolean getUnderline() { return underline; }
        public void setUnderline(boolean underline) { this.underline = underline; }
        public String getBorder_color() { return border_color; }
        public void setBorder_color(String color) { this.border_color = color; }
        public float getBorder_width() { return border_width; }
        public void setBorder_width(float width) { this.border_width = width; }
        public boolean isShadow_outer() { return shadow_outer; }
        public void setShadow_outer(boolean on) { this.shadow_outer = on; }
        public float getShadow_x_offset() { return shadow_x_offset; }
        public void setShadow_x_offset(float dx) { this.shadow_x_offset = dx; }
        public float getShadow_y_offset() { return shadow_y_offset; }
        public void setShadow_y_offset(float dy) { this.shadow_y_offset = dy; }
        public float getShadow_radius() { return shadow_radius; }
        public void setShadow_radius(float radius) { this.shadow_radius = radius; }
        public String getShadow_color() { return shadow_color; }
        public void setShadow_color(String color) { this.shadow_color = color; }
        public boolean isShadow_inner() { return shadow_inner; }
        public void setShadow_inner(boolean on) { this.shadow_inner = on; }
        public float getInner_x_offset() { return inner_x_offset; }
        public void setInner_x_offset(float dx) { this.inner_x_offset = dx; }
        public float getInner_y_offset() { return inner_y_offset; }
        public void setInner_y_offset(float dy) { this.inner_y_offset = dy; }
        public float getInner_radius() { return inner_radius; }
        public void setInner_radius(float radius) { this.inner_radius = radius; }
        public String getInner_color() { return inner_color; }
        public void setInner_color(String color) { this.inner_color = color; }
        public String getBackground() { return background; }
        public void setBackground(String background) { this.background = background; }
        public float getBgOpacity() { return bgOpacity; }
        public void setBgOpacity(float opacity) { this.bgOpacity = opacity; }
        public boolean isGradient() { return gradient; }
        public void setGradient(boolean on) { this.gradient = on; }
        public String getGradient_start() { return gradient_start; }
        public void setGradient_start(String color) { this.gradient_start = color; }
        public String getGradient_center() { return gradient_center; }
        public void setGradient_center(String color) { this.gradient_center = color; }
        public String getGradient_end() { return gradient_end; }
        public void setGradient_end(String color) { this.gradient_end = color; }
        public float getLetter_space() { return letter_space; }
        public void setLetter_space(float space) { this.letter_space = space; }
        public float getLine_space() { return line_space; }
        public void setLine_space(float space) { this.line_space = space; }
        public float getAlpha() { return alpha; }
        public void setAlpha(float alpha) { this.alpha = alpha; }
    }

    /**
     * A sticker from the given image uri, centred on the card at the view's default size.
     */
    public static ClipArt getDefaultClipArt(String path) {
        ClipArt clipArt = new ClipArt();
        clipArt.setImage(path);
        return clipArt;
    }

    /**
     * A copy of a template sticker with its card-image px scaled to the card layout and its file
     * name resolved under the template's stickers folder uri.
     */
    public static ClipArt getTemplateClipArt(ClipArt template, String stickersDirUri, RelativeLayout cardLayout, Bitmap cardBitmap) {
        ClipArt clipArt = (ClipArt) copy(template);
        float sx = cardLayout.getWidth() / (float) cardBitmap.getWidth();
        float sy = cardLayout.getHeight() / (float) cardBitmap.getHeight();
        clipArt.setX(Math.round(template.getX() * sx));
        clipArt.setY(Math.round(template.getY() * sy));
        clipArt.setWidth(Math.round(template.getWidth() * sx));
        clipArt.setHeight(Math.round(template.getHeight() * sy));
        clipArt.setImage(stickersDirUri + (stickersDirUri.endsWith("/") ? "" : "/") + new File(template.getImage()).getName());
        return clipArt;
    }

    /**
     * A copy of a sticker from a saved card. A bare path becomes a file uri; a relative one is
     * taken under the app's files folder.
     */
    public static ClipArt getSavedClipArt(Context context, ClipArt saved) {
        ClipArt clipArt = (ClipArt) copy(saved);
        String image = saved.getImage();
        if (image != null && !image.contains("://")) {
            File file = image.startsWith("/") ? new File(image) : new File(context.getFilesDir(), image);
            clipArt.setImage("file://" + file.getAbsolutePath());
        }
        return clipArt;
    }

    /**
     * A text with the default style, centred on the card.
     */
    public static TextArt getDefaultTextArt(String text) {
        TextArt textArt = new TextArt();
        textArt.setText(text);
        return textArt;
    }

    /**
     * A copy of a template text with its position and size scaled to the card layout. A font the
     * template ships is given by its absolute path in the fonts folder; other names stay asset
     * names.
     */
    public static TextArt getTemplateTextArt(TextArt template, String fontsDirPath, RelativeLayout cardLayout, Bitmap cardBitmap) {
        TextArt textArt = (TextArt) copy(template);
        float sx = cardLayout.getWidth() / (float) cardBitmap.getWidth();
        float sy = cardLayout.getHeight() / (float) cardBitmap.getHeight();
        textArt.setX(Math.round(template.getX() * sx));
        textArt.setY(Math.round(template.getY() * sy));
        textArt.setText_size(template.getText_size() * sx);
        String font = template.getFont() == null ? "" : template.getFont();
        File fontFile = new File(fontsDirPath, new File(font).getName());
        textArt.setFont(!font.isEmpty() && fontFile.exists() ? fontFile.getAbsolutePath() : font);
        return textArt;
    }

    /**
     * A copy of a text from a saved card. A font file that no longer exists is dropped, so the
     * default font is used.
     */
    public static TextArt getSavedTextArt(TextArt saved) {
        TextArt textArt = (TextArt) copy(saved);
        if (textArt.getFont() == null || (textArt.getFont().startsWith("/") && !new File(textArt.getFont()).exists())) {
            textArt.setFont("");
        }
        return textArt;
    }

    private static Object copy(Object art) {
        try {
            return art instanceof ClipArt ? ((ClipArt) art).clone() : ((TextArt) art).clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
