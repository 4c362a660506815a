/*
 * Parses a comma-separated language config into per-playlist lists of LanguageStreamObject, then
 * answers stream lookups and language choices from them. loadConfig resets the playlist map and
 * sends each line either to registerStreamType, which fills a name-to-code map, or to
 * parseStreamEntry, which validates and appends the entry. addStream and clearPlaylist edit the
 * same map at run time. Every lookup takes the playlist's own list, or the -999 or -888 fallback
 * list when the playlist has none, and then filters it by type. The select methods are built on
 * selectStream, and all state is static, so lookups find nothing until loadConfig or addStream has
 * run.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.DelimitedScanner;
import com.wb.bdj.util.FileUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds and caches the {@link LanguageStreamObject}s for every configured title playlist, read from a
 * {@code language_streams.txt} config file.
 *
 * <h3>Config file format (one entry per line)</h3>
 * <ul>
 *   <li><b>Audio / subtitle entry (4 or 5 comma-separated fields):</b>
 *       <pre>PLAYLIST_ID , STREAM_TYPE , STREAM_NUM , LANGUAGE [, LOCALE]</pre>
 *       <ul>
 *         <li>{@code PLAYLIST_ID}  — {@link #DEFAULT_PLAYLIST_ID} (-999) = the generic
 *             (non-Japanese) fallback, {@link #JAPANESE_PLAYLIST_ID} (-888) = the fallback when the
 *             Japanese menu set is loaded, or an actual playlist id for a title-specific entry.</li>
 *         <li>{@code STREAM_TYPE} — the name of a stream type, e.g. {@code audio_production}.</li>
 *         <li>{@code STREAM_NUM}   — the stream number the language is on.</li>
 *         <li>{@code LANGUAGE}     — language code (e.g. {@code eng}, {@code fra}).</li>
 *         <li>{@code LOCALE}       — optional (e.g. {@code european}).</li>
 *       </ul>
 *       Entries with fewer than 4 fields or with invalid values are skipped.
 *   </li>
 *   <li><b>{@code feature_override_default} line:</b>
 *       <pre>feature_override_default , NAME , CODE</pre>
 *       Registers the integer {@code CODE} under {@code NAME}; it can be looked up with
 *       {@link #getStreamType(String)}.</li>
 * </ul>
 */

public class LanguageStreamFactory {

	/**
	 * Each list keeps entries in the order they were parsed or added, and the find methods and
	 * selectStream's exact-locale match take the first hit in that order, so earlier config lines
	 * win.
	 */
	static final HashMap streamsByPlaylist = new HashMap(); //HashMap< PlaylistId , ArrayList<StreamObj> >
	/**
	 * Filled only from feature_override_default lines; a later line with the same name replaces
	 * the earlier code.
	 */
	static final HashMap streamTypeCodes = new HashMap(); //HashMap< TypeName , Integer Code >
	
	public static final String AUDIO_PRODUCTION = "audio_production";
	public static final String AUDIO_COMMENTARY = "audio_commentary";
	public static final String AUDIO_IME = "audio_ime";
	public static final String SUBTITLE_PRODUCTION = "subtitle_production";
	public static final String SUBTITLE_COMMENTARY = "subtitle_commentary";
	public static final String SUBTITLE_NARRATIVE = "subtitle_narrative";
	public static final String SUBTITLE_DUAL = "subtitle_dual";
	public static final String SUBTITLE_BONUS = "subtitle_bonus";
	public static final String SUBTITLE_IME = "subtitle_ime";
	public static final String SUBTITLE_IME_NARRATIVE = "subtitle_ime_narrative";
	public static final String SUBTITLE_IME_DUAL = "subtitle_ime_dual";
	public static final String FEATURE_OVERRIDE_DEFAULT = "feature_override_default";
	

	/**
	 * Audio codes run 1 to 3 and subtitle codes 11 to 18; parseStreamEntry, getAudioStreams and
	 * getSubtitleStreams each list these codes explicitly, so a new type has to be added in all
	 * three.
	 */
	public static final int AUDIO_PRODUCTION_TYPE = 1;
	public static final int AUDIO_COMMENTARY_TYPE = 2;
	public static final int AUDIO_IME_TYPE = 3;
	
	public static final int SUBTITLE_PRODUCTION_TYPE = 11;
	public static final int SUBTITLE_COMMENTARY_TYPE = 12;
	public static final int SUBTITLE_NARRATIVE_TYPE = 13;
	public static final int SUBTITLE_DUAL_TYPE = 14;
	public static final int SUBTITLE_BONUS_TYPE = 15;
	public static final int SUBTITLE_IME_TYPE = 16;
	public static final int SUBTITLE_IME_NARRATIVE_TYPE = 17;
	public static final int SUBTITLE_IME_DUAL_TYPE = 18;


	public static final int DEFAULT_PLAYLIST_ID = -999;
	public static final int JAPANESE_PLAYLIST_ID = -888;

	/** Set when any dual subtitle stream has been loaded. */
	public static boolean hasDualSubtitles = false;
	

	/**
	 * Runs loadConfig once against a fixed path; the only output is what loadConfig logs.
	 */
	public static void main (String[] args) {
		LanguageStreamFactory.loadConfig("Z:\\workspace\\2_Frameworks\\Vendor\\JarSigner\\language_streams.txt");
	}
	
	
	/**
	 * Reads the file as UTF-8, one line at a time. A bad stream entry is skipped quietly inside
	 * parseStreamEntry. A feature_override_default line whose code is not an integer throws out of
	 * registerStreamType instead, which ends the read at that line and logs the parse error while
	 * keeping the entries already stored. A missing file leaves the map empty, because it was
	 * cleared first.
	 */
	public static void loadConfig(String configPath) {

		try {
			// Only the playlist map is reset here; registered type codes and the hasDualSubtitles
			// flag carry over from any earlier load.
			streamsByPlaylist.clear();
			BufferedReader br = new BufferedReader(new InputStreamReader(FileUtil.openInputStream(configPath), "UTF-8"));
			String line = "";
			String key = "";
			// Each line is checked for the override keyword first, so it becomes either a type
			// registration or a stream entry, never both.
			while ((line = br.readLine()) != null ) {
				if (isOverrideDefaultLine(line)) {
					registerStreamType(line);
				} else {
					parseStreamEntry(line);
				}
			}
			br.close();
			Log.logError("", "LanguageStreamFactory.init(): Loaded language streams info for " + streamsByPlaylist.size() + " playlist(s).");
			
		} catch (FileNotFoundException fnfe) {
			Log.logError("", "language config does not exist: " + configPath);
			
		} catch (Exception e) {
			Log.logError("", "ERROR parsing language config: " + configPath);
			Log.logException("", e);
		}
	}
	
	
	
	/**
	 * Expects the keyword, a name and an integer code; for example, 'feature_override_default,
	 * audio_ime, 5' maps audio_ime to 5. The first field is read only to move the scanner forward.
	 * The registered code is returned only by getStreamType, and parseStreamEntry keeps using the
	 * fixed constants.
	 */
	protected static void registerStreamType(String line) {
		DelimitedScanner ds = new DelimitedScanner(line, ",");
		String dstOverride = ds.next().trim();  //skip - that feature override default,
		String typeName = ds.next().trim();
		Integer typeCode = new Integer(ds.next().trim());
		streamTypeCodes.put(typeName, typeCode);
	}
	
	
	/**
	 * Returns null for a name that was never registered, so callers must check before unboxing.
	 */
	public static Integer getStreamType(String constantName) {
		return (Integer) streamTypeCodes.get(constantName);
	}
	
	
	/**
	 * Compares only the trimmed first comma field, so spaces around the keyword still match.
	 */
	protected static boolean isOverrideDefaultLine(String line) {
		DelimitedScanner ds = new DelimitedScanner(line, ",");
		String match = ds.next().trim();
		if (match.equals(FEATURE_OVERRIDE_DEFAULT)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Each field is parsed on its own. A failure leaves that field's default (-1 for the playlist,
	 * 0 for the type or number), which the final check rejects, so a bad line is dropped without
	 * logging. Example: '-999, subtitle_dual, 2, fra, european' stores type 14, number 2, language
	 * fra and locale european in the -999 fallback list.
	 */
	private static void parseStreamEntry(String line) {
		ArrayList values = new ArrayList();

		DelimitedScanner ds = new DelimitedScanner(line, ",");
		while (ds.hasNext()) {
			values.add(ds.next().trim());
		}
		
		// Lines with fewer than four fields are dropped here, before any parsing.
		if (values.size() >= 4) {
			//Values OK
		} else {
			return;
		}
		
		int playlistId = -1;
		int streamType = 0;
		int streamNum = 0;
		Integer intKey = null;
		String language = "";
		String locale = null;

		String tmp = ((String)values.get(0)).trim();
		try {
			playlistId = Integer.parseInt(tmp);
		} catch (NumberFormatException nfe) {
			//ERROR
		}

		// An unrecognized type name leaves streamType at 0. The dual-subtitle flag is raised as
		// soon as the name matches, before the playlist, number and language are checked.
		tmp = ((String)values.get(1)).trim();
		if (AUDIO_PRODUCTION.equals(tmp)) {
			streamType = AUDIO_PRODUCTION_TYPE;
		} else if (AUDIO_COMMENTARY.equals(tmp)) {
			streamType = AUDIO_COMMENTARY_TYPE;
		} else if (AUDIO_IME.equals(tmp)) {
			streamType = AUDIO_IME_TYPE;
			
		} else if (SUBTITLE_PRODUCTION.equals(tmp)) {
			streamType = SUBTITLE_PRODUCTION_TYPE;
		} else if (SUBTITLE_COMMENTARY.equals(tmp)) {
			streamType = SUBTITLE_COMMENTARY_TYPE;
		} else if (SUBTITLE_NARRATIVE.equals(tmp)) {
			streamType = SUBTITLE_NARRATIVE_TYPE;
		} else if (SUBTITLE_DUAL.equals(tmp)) {
			streamType = SUBTITLE_DUAL_TYPE;
			hasDualSubtitles = true;
		} else if (SUBTITLE_BONUS.equals(tmp)) {
			streamType = SUBTITLE_BONUS_TYPE;
		} else if (SUBTITLE_IME.equals(tmp)) {
			streamType = SUBTITLE_IME_TYPE;
		} else if (SUBTITLE_IME_NARRATIVE.equals(tmp)) {
			streamType = SUBTITLE_IME_NARRATIVE_TYPE;
		} else if (SUBTITLE_IME_DUAL.equals(tmp)) {
			streamType = SUBTITLE_IME_DUAL_TYPE;
			hasDualSubtitles = true;
		}

		tmp = ((String)values.get(2)).trim();
		try {
			streamNum = Integer.parseInt(tmp);
		} catch (NumberFormatException nfe) {
			//ERROR
		}

		language = ((String)values.get(3)).trim();

		// A fifth field becomes the locale; any fields after it are ignored.
		if (values.size() >= 5) {
			locale = ((String)values.get(4)).trim();
		}
		
		// Accepts playlist 0 and above plus the two negative fallback ids. Any other negative id,
		// including the -1 default left by a parse failure, is rejected, and so are stream number
		// 0 and an empty language.
		if ( (playlistId > -1 || playlistId == DEFAULT_PLAYLIST_ID || playlistId == JAPANESE_PLAYLIST_ID)
			  && streamType > 0 && streamNum > 0 
			  && (language != null && language.length() > 0) ) {
			
			LanguageStreamObject lso = new LanguageStreamObject(playlistId, streamType, streamNum, language, locale, false);
			// Entries are appended, so duplicate lines give duplicate entries instead of replacing
			// earlier ones.
			ArrayList pl = (ArrayList) streamsByPlaylist.get(new Integer(playlistId));
			if (pl != null) {
				pl.add(lso);
				streamsByPlaylist.put(new Integer(playlistId), pl);

			} else {
				pl = new ArrayList();
				pl.add(lso);
				streamsByPlaylist.put(new Integer(playlistId), pl);
			}
		}
	}
	
	
	
	/**
	 * Stores null instead of removing the key. Lookups treat a null list like a missing one and
	 * fall back to the generic playlist, and addStream starts a fresh list for that id.
	 */
	public static void clearPlaylist(int playlist) {
		streamsByPlaylist.put(new Integer(playlist), null);
	}
	
	
	/**
	 * Null is ignored; otherwise the stream is appended to the list for its own playlist id, which
	 * is created if absent, with no check of type or number.
	 */
	public static void addStream(LanguageStreamObject lso) {
		if (lso != null) {
			Integer key = new Integer(lso.getPlaylistId());
			ArrayList pl = (ArrayList) streamsByPlaylist.get(key);
			if (pl != null) {
				pl.add(lso);
				streamsByPlaylist.put(key, pl);
			} else {
				pl = new ArrayList();
				pl.add(lso);
				streamsByPlaylist.put(key, pl);
			}
		}
	}
	
	
	/**
	 * Returns an empty array, never null. The fallback applies only when the playlist has no list
	 * at all; a playlist whose list lacks the requested type gives an empty array, not the generic
	 * entries.
	 */
	public static LanguageStreamObject[] getStreamsByType(int playlistId, int type) {
		ArrayList al = new ArrayList();
		Object obj = streamsByPlaylist.get(new Integer(playlistId));
		if (obj == null) {
			//Try generic playlists
			if (!"jpn".equals(DiscEnvironment.loadedMenuSet)) {
				obj = streamsByPlaylist.get(new Integer(DEFAULT_PLAYLIST_ID));
			} else {
				obj = streamsByPlaylist.get(new Integer(JAPANESE_PLAYLIST_ID));
			}
		} 
		if (obj != null) {
			ArrayList pl = (ArrayList) obj;
			for (int i = 0; i < pl.size(); i++) {
				LanguageStreamObject lso = (LanguageStreamObject) pl.get(i);
				if (lso.getType() == type) {
					al.add(lso);
				}
			}
		}
		return (LanguageStreamObject[]) al.toArray(new LanguageStreamObject[al.size()]);
	}
	
	
	
	/**
	 * Same lookup and fallback as getStreamsByType, keeping codes 1 to 3 in list order.
	 */
	public static LanguageStreamObject[] getAudioStreams(int playlistId) {
		ArrayList al = new ArrayList();
		Object obj = streamsByPlaylist.get(new Integer(playlistId));
		if (obj == null) {
			//Try generic playlist
			if (!"jpn".equals(DiscEnvironment.loadedMenuSet)) {
				obj = streamsByPlaylist.get(new Integer(DEFAULT_PLAYLIST_ID));
			} else {
				obj = streamsByPlaylist.get(new Integer(JAPANESE_PLAYLIST_ID));
			}
		} 
		if (obj != null) {
			ArrayList pl = (ArrayList) obj;
			for (int i = 0; i < pl.size(); i++) {
				LanguageStreamObject lso = (LanguageStreamObject) pl.get(i);
				if (lso.getType() == AUDIO_PRODUCTION_TYPE || lso.getType() == AUDIO_COMMENTARY_TYPE ||
						lso.getType() == AUDIO_IME_TYPE) {
					al.add(lso);
				}
			}
		}
		return (LanguageStreamObject[]) al.toArray(new LanguageStreamObject[al.size()]);
	}
	
	

	/**
	 * Same lookup and fallback as getStreamsByType, keeping subtitle codes 11 to 18 in list order.
	 */
	public static LanguageStreamObject[] getSubtitleStreams(int playlistId) {
		ArrayList al = new ArrayList();
		Object obj = streamsByPlaylist.get(new Integer(playlistId));
		if (obj == null) {
			//Try generic playlist
			if (!"jpn".equals(DiscEnvironment.loadedMenuSet)) {
				obj = streamsByPlaylist.get(new Integer(DEFAULT_PLAYLIST_ID));
			} else {
				obj = streamsByPlaylist.get(new Integer(JAPANESE_PLAYLIST_ID));
			}
		} 
		if (obj != null) {
			ArrayList pl = (ArrayList) obj;
			for (int i = 0; i < pl.size(); i++) {
				LanguageStreamObject lso = (LanguageStreamObject) pl.get(i);
				if (lso.getType() == SUBTITLE_PRODUCTION_TYPE || lso.getType() == SUBTITLE_COMMENTARY_TYPE ||
						lso.getType() == SUBTITLE_NARRATIVE_TYPE || lso.getType() == SUBTITLE_DUAL_TYPE ||
						lso.getType() == SUBTITLE_BONUS_TYPE || lso.getType() == SUBTITLE_IME_TYPE ||
						lso.getType() == SUBTITLE_IME_NARRATIVE_TYPE || lso.getType() == SUBTITLE_IME_DUAL_TYPE) {
					al.add(lso);
				}
			}
		}
		return (LanguageStreamObject[]) al.toArray(new LanguageStreamObject[al.size()]);
	}
	
	
	
	/**
	 * Returns a new object built from the first audio entry with this stream number, so setOn on
	 * the result leaves the stored entry alone; returns null when no entry matches.
	 */
	public static LanguageStreamObject findAudioStream(int playlistId, int streamNum) {
		LanguageStreamObject match = null;
		LanguageStreamObject[] streams = getAudioStreams(playlistId);
		if (streams != null && streams.length > 0) {
			for (int i = 0; i < streams.length; i++) {
				LanguageStreamObject lso = (LanguageStreamObject) streams[i];
				if (lso.getStreamNum() == streamNum) {
					match = new LanguageStreamObject(lso);
					break;
				}
			}
		}
		return match;
	}
	
	
	/**
	 * Subtitle counterpart of findAudioStream: a new object from the first subtitle entry with
	 * this number, or null.
	 */
	public static LanguageStreamObject findSubtitleStream(int playlistId, int streamNum) {
		LanguageStreamObject match = null;
		LanguageStreamObject[] streams = getSubtitleStreams(playlistId);
		if (streams != null && streams.length > 0) {
			for (int i = 0; i < streams.length; i++) {
				LanguageStreamObject lso = (LanguageStreamObject) streams[i];
				if (lso.getStreamNum() == streamNum) {
					match = new LanguageStreamObject(lso);
					break;
				}
			}
		}
		return match;
	}
	
	
	
	/**
	 * The language must match exactly, while the locale only ranks candidates. With a non-empty
	 * locale, the first entry matching both wins at once; if none does, the last language-only
	 * match is kept. Example: locale 'european' over [fra/canadian, fra/european] returns
	 * european, and over [fra/canadian, fra/swiss] returns swiss. A null or empty locale takes the
	 * first language match.
	 */
	public static LanguageStreamObject selectStream(int playlistId, String language, String locale, int type) {
		LanguageStreamObject[] streams = getStreamsByType(playlistId, type);
		// Built with -1 so that, if no candidate is copied into it, the final stream-number check
		// returns null; any non-null result is this new object, not a stored list entry.
		LanguageStreamObject winner = new LanguageStreamObject(-1, "eng");

		boolean localeNotNull = (locale != null && locale.length() > 0);

		for (int i = 0; (streams != null && i < streams.length); i++) {
			LanguageStreamObject candidate = (LanguageStreamObject) streams[i];
			if (candidate.getLanguage().equals(language)) {
				if (!localeNotNull) {
					winner.copyFrom(candidate);
					break;
				} else if (candidate.getLocale() != null && candidate.getLocale().equals(locale)) {
					winner.copyFrom(candidate);
					break;
				} else {
					winner.copyFrom(candidate); //make winner even if it's not the perfect match, keep looking for one
				}
			}
		}
		
		//Return null if winner is not set (above loop found no match)
		return (winner.getStreamNum() == -1) ? null : winner;
	}
	

	/**
	 * Production audio only, with no locale preference.
	 */
	public static LanguageStreamObject selectStreamByLanguage(int playlistId, String language) {
		return selectStream(playlistId, language, null, AUDIO_PRODUCTION_TYPE);
	}
	

	/**
	 * Passes a null locale, so the first subtitle in this language wins at each step of
	 * selectSubtitleStream.
	 */
	public static LanguageStreamObject selectStreamByLanguageAndIme(int playlistId, String language, boolean useIME) {
		return selectSubtitleStream(playlistId, language, null, useIME);
	}
	
	
	/**
	 * Tries production subtitles, or IME subtitles when useIme is set, first; it moves to the
	 * matching dual type only when that step finds nothing for the language.
	 */
	public static LanguageStreamObject selectSubtitleStream(int playlistId, String language, String locale, boolean useIme) {
		LanguageStreamObject selection = null;

		if (!useIme) {
			selection = selectStream(playlistId, language, locale, SUBTITLE_PRODUCTION_TYPE);
		} else {
			selection = selectStream(playlistId, language, locale, SUBTITLE_IME_TYPE);
		}

		//Try select Dual if Production not found
		if (selection == null) {
			if (!useIme) {
				selection = selectStream(playlistId, language, locale, SUBTITLE_DUAL_TYPE);
			} else {
				selection = selectStream(playlistId, language, locale, SUBTITLE_IME_DUAL_TYPE);
			}
		}
		
		return selection;
	}
	

	/**
	 * French and Portuguese prefer the european locale but still accept another locale of the same
	 * language. Spanish and every other language take the first production subtitle in that
	 * language. Returns null if there is none.
	 */
	public static LanguageStreamObject selectDefaultSubtitleStream(int playlistId, String audioLanguage) {
		LanguageStreamObject defaultSubtitle = null;
		if ("fra".equals(audioLanguage)) {
			defaultSubtitle = selectStream(playlistId, audioLanguage, "european", SUBTITLE_PRODUCTION_TYPE);

		} else if ("spa".equals(audioLanguage)) {
			defaultSubtitle = selectStream(playlistId, audioLanguage, null, SUBTITLE_PRODUCTION_TYPE);

		} else if ("por".equals(audioLanguage)) {
			defaultSubtitle = selectStream(playlistId, audioLanguage, "european", SUBTITLE_PRODUCTION_TYPE);
			
		} else {
			//Any other language: no locale preference
			defaultSubtitle = selectStream(playlistId, audioLanguage, null, SUBTITLE_PRODUCTION_TYPE);
		}
		return defaultSubtitle;
	}
	
	
	

	/**
	 * Needs a non-null audio stream and returns null for any audio type other than production. The
	 * order is narrative subtitles (switched on), then dual subtitles (off), then, only if a dual
	 * subtitle type was ever parsed, English production subtitles (off).
	 */
	public static LanguageStreamObject selectSubtitleForAudio(int playlistId, LanguageStreamObject audioStream, boolean useIME) {
		LanguageStreamObject subtitle = null;
		if (audioStream.getType() == LanguageStreamFactory.AUDIO_PRODUCTION_TYPE) {

			if (!useIME) {
				//Try to find matching Narrative Subtitles
				subtitle = LanguageStreamFactory.selectStream(playlistId, audioStream.getLanguage(), audioStream.getLocale(), LanguageStreamFactory.SUBTITLE_NARRATIVE_TYPE);
			} else {
				//Try to find matching Narrative Subtitles
				subtitle = LanguageStreamFactory.selectStream(playlistId, audioStream.getLanguage(), audioStream.getLocale(), LanguageStreamFactory.SUBTITLE_IME_NARRATIVE_TYPE);
			}
			
			if (subtitle != null) {
				subtitle.setOn(true);
				
			} else {
				//Try to find matching Dual Subtitles
				if (!useIME) {
					subtitle = LanguageStreamFactory.selectStream(playlistId, audioStream.getLanguage(), audioStream.getLocale(), LanguageStreamFactory.SUBTITLE_DUAL_TYPE);
				} else {
					subtitle = LanguageStreamFactory.selectStream(playlistId, audioStream.getLanguage(), audioStream.getLocale(), LanguageStreamFactory.SUBTITLE_IME_DUAL_TYPE);
				}
				if (subtitle != null) {
					subtitle.setOn(false);

				} else {
					//If dual subtitles were loaded, fall back to the English production subtitles
					if (LanguageStreamFactory.hasDualSubtitles) {
						// English production subtitles are looked up with no locale and without
						// regard to the audio stream's language.
						subtitle = LanguageStreamFactory.selectStream(playlistId, "eng", null, LanguageStreamFactory.SUBTITLE_PRODUCTION_TYPE);
						if (subtitle != null) {
							subtitle.setOn(false);
						}
					}
				}
			}
		}
		return subtitle;
	}
	
	
	/**
	 * Finds production audio in the source's language, preferring the source's locale.
	 */
	public static LanguageStreamObject selectAudioStream(int playlistId, LanguageStreamObject sourceStream) {
		return LanguageStreamFactory.selectStream(playlistId, sourceStream.getLanguage(), sourceStream.getLocale(), LanguageStreamFactory.AUDIO_PRODUCTION_TYPE);
	}

	
	/**
	 * Commentary-audio counterpart of selectAudioStream.
	 */
	public static LanguageStreamObject selectCommentaryStream(int playlistId, LanguageStreamObject sourceStream) {
		return LanguageStreamFactory.selectStream(playlistId, sourceStream.getLanguage(), sourceStream.getLocale(), LanguageStreamFactory.AUDIO_COMMENTARY_TYPE);
	}

	
	/**
	 * A null source gives null; a found commentary subtitle is switched on whatever the source's
	 * state.
	 */
	public static LanguageStreamObject selectSubtitleCommentary(int playlistId, LanguageStreamObject sourceSubtitle) {
		LanguageStreamObject commSubs = null;
		if (sourceSubtitle != null) {
			commSubs = selectStream(playlistId, sourceSubtitle.getLanguage(), sourceSubtitle.getLocale(), LanguageStreamFactory.SUBTITLE_COMMENTARY_TYPE);
			if (commSubs != null) {
				commSubs.setOn(true);
			}
		}
		return commSubs;
	}

	
	/**
	 * Like selectSubtitleCommentary, but copies the source's on/off state instead of forcing it
	 * on.
	 */
	public static LanguageStreamObject selectSubtitleProduction(int playlistId, LanguageStreamObject sourceSubtitle) {
		LanguageStreamObject prodSubs = null;
		if (sourceSubtitle != null) {
			prodSubs = selectStream(playlistId, sourceSubtitle.getLanguage(), sourceSubtitle.getLocale(), LanguageStreamFactory.SUBTITLE_PRODUCTION_TYPE);
			if (prodSubs != null) {
				prodSubs.setOn(sourceSubtitle.isOn());
			}
		}
		return prodSubs;
	}
	
	
	/**
	 * Finds the closest stream in the given playlist with the same type and language, preferring
	 * the source's locale, and copies the source's on state onto it; the source must not be null.
	 */
	public static LanguageStreamObject selectMatchingStream(int playlistId, LanguageStreamObject source) {
		LanguageStreamObject newStream = LanguageStreamFactory.selectStream(playlistId, source.getLanguage(), source.getLocale(), source.getType());
		if (newStream != null) {
			newStream.setOn(source.isOn());
		}
		return newStream;
	}
	
	
}
