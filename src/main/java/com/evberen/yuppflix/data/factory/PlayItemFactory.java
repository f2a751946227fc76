/*
 * Empty public class in the factory package that declares no members.
 */
package com.evberen.yuppflix.data.factory;

public class PlayItemFactory {
}
