/*
 * Stores int, long and String settings in one private SharedPreferences file, "MNA_CONFIG_SP",
 * through static helpers. Every helper returns early on a null Context and sends failures to
 * CooperLog.error. In either case the readers hand back the caller's default. Writes use apply(),
 * so the in-memory copy changes at once and the disk write happens in the background.
 * readSplitStringConfig reads a delimited string and picks one field from it, falling back to the
 * same field of the default.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ConfigStore {
    
	/**
	 * All value types share this one file and so one key space. Reading a key as long when it was
	 * stored as int throws ClassCastException, which the readers catch, so they return the
	 * default.
	 */
	private static SharedPreferences getPrefs(Context ctx) {
	    return ctx.getSharedPreferences("MNA_CONFIG_SP", Context.MODE_PRIVATE);
    }

	public static void writeIntConfig(Context ctx, String valueName, int value){
	    if(ctx == null){
	        CooperLog.error("writeIntConfig error for context null");
	        return;
        }
        try{
	        SharedPreferences sp = getPrefs(ctx);
	        // With apply() a read made right after this call already sees the new value, but the
	        // process can end before the value reaches disk.
	        sp.edit().putInt(valueName, value).apply();
        }catch(Exception ex){
	        CooperLog.error("writeIntConfig exception:"+ex);
        }
    }
	
	/**
	 * Skips null or "" values, so an existing stored value is kept rather than overwritten with an
	 * empty one. The null-Context check happens in writeStringConfig.
	 */
	public static void writeStringIfNotEmpty(Context ctx,String valueName,String value){
	    if(TextUtils.isEmpty(value)){
	        return;
        }
        writeStringConfig(ctx,valueName,value);
    }
	
	public static int readIntConfig(Context ctx, String valueName, int defValue){
	    int ret = defValue;
	    if(ctx == null){
	        CooperLog.error("readIntConfig error for context null");
	        return ret;
        }
        try{
            SharedPreferences pref = getPrefs(ctx);
            // A missing key returns defValue without any error being logged.
            ret = pref.getInt(valueName, defValue);
        }
        catch(Exception ex){
            CooperLog.error("readIntConfig exception:"+ex);
        }
        return ret;
    }

    public static void writeLongConfig(Context ctx, String valueName, long value) {
        if (ctx == null) {
            CooperLog.error("writeLongConfig error for context null");
            return;
        }
        try {
            SharedPreferences sp = getPrefs(ctx);
            sp.edit().putLong(valueName, value).apply();
        } catch (Exception ex) {
            CooperLog.error("writeLongConfig exception:" + ex);
        }
    }

    public static long readLongConfig(Context ctx, String valueName, long defValue) {
        long ret = defValue;
        if (ctx == null) {
            CooperLog.error("readLongConfig error for context null");
            return ret;
        }
        try {
            SharedPreferences pref = getPrefs(ctx);
            ret = pref.getLong(valueName, defValue);
        } catch (Exception ex) {
            CooperLog.error("readLongConfig exception:" + ex);
        }
        return ret;
    }

    public static void writeStringConfig(Context ctx, String valueName, String value){
        if(ctx == null){
            CooperLog.error("writeStringConfig error for context null");
            return;
        }
        try {
            SharedPreferences sp = getPrefs(ctx);
            sp.edit().putString(valueName, value).apply();
        }
        catch(Throwable tx){
            CooperLog.error("writeStringConfig exception:"+tx);
        }
    }

    public static String readStringConfig(Context ctx, String valueName, String defValue){

        String ret = defValue;
        if(ctx == null){
            CooperLog.error("readStringConfig error for context null");
            return ret;
        }

        try {
            SharedPreferences pref = getPrefs(ctx);
            ret = pref.getString(valueName, defValue);
        }
        catch(Throwable tx){
            CooperLog.error("readStringConfig exception:"+tx);
        }

        return ret;
    }
	
	/**
	 * Both defValue and the stored value are split with String.split, so split is treated as a
	 * regex. Example with split ",", index 1 and defValue "1,2,3": stored "7,8,9" gives "8",
	 * stored "7,,9" gives "2", and index 5 gives "".
	 */
	public static String readSplitStringConfig(Context ctx, String valueName, String defValue, int index, String split){
	    String ret = "";
	    // Runs before the try, so a null defValue or split throws straight to the caller.
	    String[] parts = defValue.split(split);
	    if(index >= 0 && index < parts.length){
	        ret = parts[index];
        }
        if(ctx == null){
	        CooperLog.error("readStringConfig error for context null");
	        return ret;
        }
        
        try{
	        SharedPreferences pref = getPrefs(ctx);
	        // When the key is missing, defValue comes back and the result equals the fallback
	        // field.
	        String curValue = pref.getString(valueName, defValue);
	        if(TextUtils.isEmpty(curValue)){
	            return ret;
            }
            // String.split drops trailing empty strings, so "7,8," has length 2 and index 2 falls
            // back to ret.
            String[] items = curValue.split(split);
            if(index >= 0 && index < items.length){
	            if(TextUtils.isEmpty(items[index])){
	                return ret;
                }
                else{
	                return items[index];
                }
            }
            else{
	            return ret;
            }
        }
        catch(Throwable tx){
	        CooperLog.error("readStringConfigWithSplit exception:"+tx);
        }
        
        return ret;
    }
	
	public static void removeConfig(Context ctx, String valueName){
	    
	    if(ctx == null){
	        CooperLog.error("removeConfig error for context null");
	        return;
        }
        try{
	        SharedPreferences sp = getPrefs(ctx);
            // Removes the key whatever type was stored under it.
            sp.edit().remove(valueName).apply();
        }
        catch(Exception ex){
	        CooperLog.error("removeConfig exception:"+ex);
        }
    }
}
