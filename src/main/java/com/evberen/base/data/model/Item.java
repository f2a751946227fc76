package com.evberen.base.data.model;

/**
 * An entry of the language and genre lists kept in preferences.
 */
public class Item {

}
