package com.valvatro;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Test helper: each Robolectric test gets a new application, so the app's singletons that hold a context or a database are dropped. */
public class TestSupport {
	private static final String[] SINGLETONS = { "com.valvatro.dbmanager.DBManager",
			"com.valvatro.youyou.models.PhotoTreasureBean", "com.valvatro.youyou.models.PhotoSetPropertyBean",
			"com.valvatro.youyou.models.VideoBean", "com.valvatro.youyou.tools.FileUtils",
			"com.valvatro.youyou.tools.DisplayParams", "com.valvatro.youyou.tools.ConnectionUtils",
			"com.valvatro.youyou.tools.DataAboutSharedPreferences", "com.valvatro.youyou.tools.JsonTools",
			"com.valvatro.youyou.tools.SDcardTools", "com.valvatro.youyou.constantset.Constance",
			"com.valvatro.otherplat.OtherPlateLogin", "com.valvatro.otherplat.InitThirdPlat" };

	public static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c || f.getType() == Context.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}
}
