/*
 * Value object describing one audio or subtitle stream: its playlist, type code, stream number,
 * language, locale and on/off flag. Copies are made with the copy constructor or copyFrom, and
 * merge folds one object into another in place. equals compares every field, and AppSave's
 * BDJStateFields serialize copies of it.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.logging.Log;

import java.io.Serializable;

public class LanguageStreamObject implements Serializable
{
    private static final long VERSION = 1L;
    
    private int playlistId;
    private int type;
    private int streamNum;
    private String language;
    private String locale;
    private boolean on;

    /**
     * Short form: playlistId and type -1, locale null, stream off.
     */
    public LanguageStreamObject(int streamNum, String language)
    {
        this.playlistId = -1;
        this.type = -1;
        this.streamNum = streamNum;
        this.language = language;
        this.on = false;
    }

    public LanguageStreamObject(int playlistId, int type, int streamNum, String language, String locale, boolean on) 
    {
        this.playlistId = playlistId;
        this.type = type;
        this.streamNum = streamNum;
        this.language = language;
        this.locale = locale;
        this.on = on;
    }

    /**
     * A null source is logged and leaves the Java defaults: 0 for the numbers, null strings, off.
     */
    public LanguageStreamObject(LanguageStreamObject toClone) 
    {
        if (toClone != null)
        {
            this.playlistId = toClone.playlistId;
            this.type = toClone.type;
            this.streamNum = toClone.streamNum;
            this.language = toClone.language;
            this.locale = toClone.locale;
            this.on = toClone.on;
        }
        else
        {
            Log .logError(this, "LanguageStreamObject(LanguageStreamObject): Object to be cloned is null");
        }
    }

    public int getPlaylistId() 
    {
        return this.playlistId;
    }
    
    public void setPlaylistId(int playlistId)
    {
        this.playlistId = playlistId;
    }
    
    public int getType() {
        return this.type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getStreamNum() {
        return this.streamNum;
    }
    
    public void setStreamNum(int streamNum)
    {
        this.streamNum = streamNum;
    }
    
    public String getLanguage()
    {
        return this.language;
    }
    
    public void setLanguage(String language)
    {
        this.language = language;
    }
    
    public String getLocale()
    {
        return this.locale;
    }
    
    public void setLocale(String locale)
    {
        this.locale = locale;
    }
    
    public boolean isOn()
    {
        return this.on;
    }
    
    public void setOn(boolean on)
    {
        this.on = on;
    }
    
    /**
     * Unlike the copy constructor, a null source is not logged: the stream number becomes 1 and
     * the stream is turned off, while playlist, type, language and locale keep their values.
     */
    public void copyFrom(LanguageStreamObject toClone) 
    {
        if (toClone != null)
        {
            this.playlistId = toClone.playlistId;
            this.type = toClone.type;
            this.streamNum = toClone.streamNum;
            this.language = toClone.language;
            this.locale = toClone.locale;
            this.on = toClone.on;
        }
        else
        {
        	this.streamNum = 1;
        	this.on = false;
        }
    }

    /**
     * Returns null when toMerge is null, leaving me untouched; a new copy when me is null;
     * otherwise me itself, overwritten in place, so every holder of me sees the change.
     */
    public static LanguageStreamObject merge(LanguageStreamObject me, LanguageStreamObject toMerge) 
    {
        LanguageStreamObject output;
        
        if (toMerge == null)
        {
            output = null;
        }
        else
        {
            if (me == null)
            {
                output = new LanguageStreamObject(toMerge);
            }
            else
            {
                me.copyFrom(toMerge);
                
                output = me;
            }
        }
        
        return output;
    }
    
    public boolean isType1() {
        return (this.getType() == 1);
    }

    public boolean isType2() {
        return (this.getType() == 2);
    }
    
    public boolean isType11() {
        return (this.getType() == 11);
    }
    
    public boolean isType12() {
        return (this.getType() == 12);
    }
    
    public boolean isType13() {
        return (this.getType() == 13);
    }
    
    public boolean isType14() {
        return (this.getType() == 14);
    }
    
    public boolean isType15() {
        return (this.getType() == 15);
    }
    
    public boolean isType16() {
        return (this.getType() == 16);
    }
    
    public boolean isType17() {
        return (this.getType() == 17);
    }
    
    public boolean isType18() {
        return (this.getType() == 18);
    }
    
    /**
     * True for type codes 16, 17 and 18.
     */
    public boolean isExtendedType() {
        return (this.isType16() || this.isType17() || this.isType18());
    }

    public boolean equals(Object obj) 
    {
        if (this == obj) return true;
        if (!(obj instanceof LanguageStreamObject))
        {
          return false;
        }

        LanguageStreamObject comp = (LanguageStreamObject)obj;
        
        boolean equal = true;
        equal = equal && (this.playlistId == comp.playlistId);
        equal = equal && (this.type == comp.type);
        equal = equal && (this.streamNum == comp.streamNum);
        // Reference check first so two null strings count as equal; if only one is null, the
        // objects differ.
        if (this.language != comp.language)
        {
            // not reference equal
            equal = equal && (this.language != null && this.language.equals(comp.language));
        }
        if (this.locale != comp.locale)
        {
            // not reference equal
            equal = equal && (this.locale != null && this.locale.equals(comp.locale));
        }
        equal = equal && (this.on == comp.on);
        
        return equal;
    }
    
    /**
     * Omits on, so objects differing only in on are unequal but hash alike; equal objects still
     * give equal hashes.
     */
    public int hashCode() 
    {
        int hash = 1;
        
        hash = 31 * hash + (int)(this.playlistId);
        hash = 31 * hash + (int)(this.type);
        hash = 31 * hash + (int)(this.streamNum);
        hash = 31 * hash + (this.language == null ? 0 : this.language.hashCode());
        hash = 31 * hash + (this.locale == null ? 0 : this.locale.hashCode());
        
        return hash;
    }
    
    /**
     * Full labelled form when logging is enabled, otherwise a short form; stream 2, language eng,
     * no locale, on gives [2,eng,null,on].
     */
    public String toString() 
    {
        StringBuffer buf = new StringBuffer();
        
        if (Log.isEnabled())
        {
        buf.append("LanguageStreamObject[playlistId=").append(playlistId);
        buf.append(",type=").append(type);
        buf.append(",streamNum=").append(streamNum);
        buf.append(",language=").append(language);
        buf.append(",locale=").append(locale);
        buf.append(",on=").append(on);
        buf.append("]");
        }
        else
        {
            buf.append("[").append(streamNum);
            buf.append(",").append(language);
            buf.append(",").append(locale);
            buf.append(",").append(on ? "on" : "off");
            buf.append("]");
        }
        
        return buf.toString();
    }
}
