/*
 * Converts string and integer lists to and from JSON text with Gson, so that a list can be stored
 * as a single string, and capitalizes words. Each converter pairs with its inverse: a list written
 * by stringListToString reads back through stringToStringList.
 */
package com.brisavan.todoreminderpro.utils;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Utils {

    public static List<String> stringToStringList(String values) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<String> type, which Gson needs
        // because erasure hides the element type at runtime.
        Type stringListType = new TypeToken<List<String>>() {
        }.getType();
        // Only the empty string maps to an empty list here, whereas stringToIntegerList also maps
        // null.
        if (values.equals("")) {
            return Lists.newArrayList();
        } else {
            return gson.fromJson(values, stringListType);
        }
    }

    public static List<Integer> stringToIntegerList(String dayOfWeek) {
        Gson gson = new Gson();
        Type integerListType = new TypeToken<List<Integer>>() {
        }.getType();
        if (dayOfWeek == null || dayOfWeek.equals("")) {
            return Lists.newArrayList();
        } else {
            return gson.fromJson(dayOfWeek, integerListType);
        }
    }

    public static String stringListToString(List<String> values) {
        Gson gson = new Gson();
        Type stringListType = new TypeToken<List<String>>() {
        }.getType();
        return gson.toJson(values, stringListType);
    }

    public static String integerListToString(List<Integer> dayOfWeek) {
        Gson gson = new Gson();
        Type dayOfWeekListType = new TypeToken<List<Integer>>() {
        }.getType();
        return gson.toJson(dayOfWeek, dayOfWeekListType);
    }

    /**
     * The text with its first letter in upper case, e.g. "weekdays" becomes "Weekdays".
     */
    public static String capitalize(String text) {
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
