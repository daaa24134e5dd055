package com.privodex.rookie.texture;

import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.util.old.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Texture catalogues of the editor by list name ("Texture", "LightLeak"); textureList is the one
 * the texture panel shows now (selectTextureList).
 */
public class TextureController {

    public static final String TEXTURE = "Texture";
    public static final String LIGHT_LEAK = "LightLeak";

    private static final HashMap<String, TextureList> textureLists = new HashMap<>();

    public static TextureList textureList = new TextureList();

    /**
     * The lists of the legacy texture data (XmlParser TEXTURE rows): "group" rows (type texture or
     * lightleak) holding "texture" rows (name, premium, file = name.png, fill = Fill, blend =
     * Multiply for textures and Screen for light leaks, opacity = 0.6) and optional "sub" rows
     * (file, fill) under a texture.
     */
    public static void loadTextureLists() {
        List<Map<String, String>> rows = XmlParser.getRows(XmlParser.TEXTURE);
        HashMap<String, String> listNameByRow = new HashMap<>();
        HashMap<String, TextureItemInfo> itemByRow = new HashMap<>();
        textureLists.clear();

        for (int i = 0; i < rows.size(); i++) {
            Map<String, String> row = rows.get(i);
            String element = row.get("element");
            if ("group".equals(element)) {
                String name = "lightleak".equalsIgnoreCase(row.get("type")) ? LIGHT_LEAK : TEXTURE;
                listNameByRow.put(String.valueOf(i), name);
                if (!textureLists.containsKey(name)) {
                    textureLists.put(name, new TextureList());
                }
            } else if ("texture".equals(element)) {
                String listName = listNameByRow.get(row.get("parent"));
                if (listName == null) {
                    continue;
                }
                TextureItemInfo item = createItem(row, row.get("name"), LIGHT_LEAK.equals(listName) ? BlendMode.SCREEN : BlendMode.MULTIPLY);
                itemByRow.put(String.valueOf(i), item);
                textureLists.get(listName).addItem(item);
            } else if ("sub".equals(element)) {
                TextureItemInfo item = itemByRow.get(row.get("parent"));
                if (item != null) {
                    item.subTexture = createItem(row, item.getTextureName(), item.getTextureBlending());
                }
            }
        }
    }

    private static TextureItemInfo createItem(Map<String, String> row, String name, BlendMode defaultBlend) {
        String file = row.get("file") != null ? row.get("file") : row.get("name") + ".png";
        String fill = row.get("fill") != null ? row.get("fill") : "Fill";
        BlendMode blend = row.get("blend") != null ? BlendMode.fromString(row.get("blend")) : defaultBlend;
        float opacity = ActionFilterController.parseFloat(row.get("opacity"), 0.6f);
        return new TextureItemInfo(name, file, fill, blend, opacity, ActionFilterController.isTrue(row.get("premium")));
    }

    /**
     * Makes the named list the current one; an unknown name gives an empty list.
     */
    public static TextureList selectTextureList(String name) {
        TextureList list = textureLists.get(name);
        textureList = list != null ? list : new TextureList();
        return textureList;
    }

    public static class TextureList {

        private final ArrayList<TextureItemInfo> items = new ArrayList<>();

        public void addItem(TextureItemInfo item) {
            items.add(item);
        }

        public int getItemSize() {
            return items.size();
        }

        public TextureItemInfo getItemInfo(int index) {
            return items.get(index);
        }
    }

    /**
     * One texture: its asset (under assets/texture/), how it fills the image (TextureMode name:
     * Fill, AspectFit, AspectFill, Pattern, ResizedPattern), how it blends and how strongly, and an
     * optional second layer blended into it first.
     */
    public static class TextureItemInfo {

        private final String textureName;
        private final String textureResourceName;
        private final String textureFill;
        private BlendMode textureBlending;
        private float textureOpacity;
        private final boolean premium;

        public TextureItemInfo subTexture;

        public TextureItemInfo(String textureName, String textureResourceName, String textureFill, BlendMode textureBlending, float textureOpacity, boolean premium) {
            this.textureName = textureName;
            this.textureResourceName = textureResourceName;
            this.textureFill = textureFill;
            this.textureBlending = textureBlending;
            this.textureOpacity = textureOpacity;
            this.premium = premium;
        }

        public String getTextureName() {
            return textureName;
        }

        public String getTextureResourceName() {
            return textureResourceName;
        }

        public String getTextureFill() {
            return textureFill;
        }

        public BlendMode getTextureBlending() {
            return textureBlending;
        }

        public float getTextureOpacity() {
            return textureOpacity;
        }

        public void setTextureBlending(BlendMode textureBlending) {
            this.textureBlending = textureBlending;
        }

        public void setTextureOpacity(float textureOpacity) {
            this.textureOpacity = textureOpacity;
        }

        public boolean isPremium() {
            return premium;
        }
    }
}
