package com.prividor.qq.view;

/**
 * 发表说说时选择的一张图片：ID_TYPE为媒体库图片id，PATH_TYPE为文件路径，NONE_TYPE为“添加图片”格
 */
public class PictureItem {

    public enum Type {
        NONE_TYPE, ID_TYPE, PATH_TYPE
    }

    private String id;
    private String path;
    private Type type = Type.NONE_TYPE;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
