/*
 * Describes one field as read from JSON: its name, code, type string, a nested FieldTypeInfo, a
 * mandatory flag and a map of values. Java serialization of a Field also writes fieldTypeInfo and
 * the map, so every object they hold must be serializable, or writing fails with
 * NotSerializableException.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Field implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("fieldTypeInfo")
    @Expose
    private FieldTypeInfo fieldTypeInfo;
    /**
     * Boxed, so an absent "isMandatory" reads as null. Using it directly in a condition unboxes it
     * and throws NullPointerException.
     */
    @SerializedName("isMandatory")
    @Expose
    private Boolean isMandatory;
    @SerializedName("code")
    @Expose
    private String code;
    /**
     * Declared as LinkedHashMap, so Gson keeps the keys in the order they appear in the JSON. With
     * the default settings Gson reads untyped values as String, Boolean, List or map, and reads
     * every number as Double, so a JSON value 3 arrives as 3.0.
     */
    @SerializedName("values")
    @Expose
    private LinkedHashMap<String, Object> values;

    @SerializedName("fieldType")
    @Expose
    private String fieldType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FieldTypeInfo getFieldTypeInfo() {
        return fieldTypeInfo;
    }

    public void setFieldTypeInfo(FieldTypeInfo fieldTypeInfo) {
        this.fieldTypeInfo = fieldTypeInfo;
    }

    public Boolean getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(Boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public LinkedHashMap<String, Object> getValues() {
        return values;
    }

    public void setValues(LinkedHashMap<String, Object> values) {
        this.values = values;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
