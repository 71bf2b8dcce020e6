/*
 * Converts between JSON and Java objects with Gson, building a new Gson for each call. Only the
 * fromJson that takes a String and a Class filters fields: it skips any field without an @Expose
 * annotation. The Reader and Type overloads and both toJson methods use Gson's default field
 * rules, so one class can map differently depending on the overload used.
 */
package com.braviren.trueyoga.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;

public class ParserUtil {

	public static <T> T fromJson(String json, Class<T> classOfT) throws Exception {
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.excludeFieldsWithoutExposeAnnotation();
		Gson gson = gsonb.create();
		return gson.fromJson(json, classOfT);
	}

	public static <T> T fromJson(Reader json, Class<T> classOfT) throws Exception {
		Gson gson = new Gson();
		return gson.fromJson(json, classOfT);
	}

	public static String toJson(Object src, Type typeOfSrc) throws Exception {
		Gson gson = new Gson();
		return gson.toJson(src, typeOfSrc);
	}

	public static String toJson(Object src) throws Exception {
		Gson gson = new Gson();
		return gson.toJson(src);
	}

	public static <T> T fromJson(String json, Type typeOfT) throws Exception {
		Gson gson = new Gson();
		return gson.fromJson(json, typeOfT);
	}
}
