/*
 * Caches Typeface objects built from app asset fonts in a static map keyed by asset path, so each
 * font file is loaded once per process.
 */
package com.bellebex.yacapp.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {
	
	public static HashMap<String ,Typeface> TypefaceMap = new HashMap<String ,Typeface>();
	
	public static Typeface getTypefaceByFontName(Context context ,String fontName){
		
		Typeface tf;
		if (TypefaceMap.containsKey(fontName)) {
			tf = TypefaceMap.get(fontName);
		}else {
			// Throws if no asset exists at that path, and then nothing is cached.
			tf = Typeface.createFromAsset(context.getResources().getAssets(), fontName);
			TypefaceMap.put(fontName, tf);
		}
		
		
		return tf;
		
	}
}
