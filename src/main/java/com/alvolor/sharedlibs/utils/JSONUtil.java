package com.alvolor.sharedlibs.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * Line breaks are dropped because lines are joined with nothing between them. Returns null for
	 * a null stream or when nothing was read.
	 */
	private static String readLines(FileInputStream inputStream) {
		if (inputStream == null) {
			return null;
		}

		String fileContent = "";

		try
		{
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = "";

			while ((receiveString = bufferedReader.readLine()) != null) {
				fileContent += receiveString;
			}

			inputStreamReader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (fileContent != "") {
			return fileContent;
		}

		return null;
	}

	/**
	 * Decodes the whole stream as UTF-8 in 2048-char chunks. The stream is always closed, even
	 * when reading throws.
	 */
	private static String readStreamToString(InputStream inputStream) throws IOException {
		final int bufferSize = 1024 * 2;
		char[] buffer = new char[bufferSize];
		final StringWriter out = new StringWriter();

		try {
			Reader in = new BufferedReader( new InputStreamReader(inputStream, "UTF-8") );
			for (; ; ) {
				int rsz = in.read(buffer, 0, buffer.length);
				if (rsz < 0)
					break;
				out.write(buffer, 0, rsz);
			}
		} finally {
			inputStream.close();
		}

		return out.toString();
	}

    // Throws if the string is null or empty
    private static @NonNull String requireNonEmpty(String s) {
	    // The result is unused. The call is there only for its exception: NullPointerException for
	    // null and StringIndexOutOfBoundsException for empty.
	    s.charAt(0);
	    return s;
    }

    /**
     * Reads a JSON file and converts the contents into a JSONArray
     * @param context : Context used to reach the app's files and assets
     * @param fileNamePath : Name of the file that you wish to retrieve
     * @param getFrom : JSONHelperMode enum specifying where the file's stream should be retrieved
     * @return The parsed JSONArray, or null if the file could not be read or parsed
     */
	public static JSONArray convertJSONStringToJSONArray(Context context, String fileNamePath, JSONHelperMode getFrom) {

        // A null or empty name throws here. The null return covers only read and parse failures.
        final String path = requireNonEmpty(fileNamePath);
		JSONArray jsonArrayRet = null;

		// Cache mode reads from the app's private files directory, and openFileInput rejects names
		// containing a path separator. Binary mode reads from bundled assets.
		if (getFrom == JSONHelperMode.GET_FROM_CACHE) {
			FileInputStream inputStream = null;

			try {
				inputStream = context.openFileInput(path);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// readLines returns null for a null stream, so a missing file yields a null result.
			String jsonParsed = readLines(inputStream);

			if (jsonParsed != null) {
				try {
					jsonArrayRet = new JSONArray(jsonParsed);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (getFrom == JSONHelperMode.GET_FROM_BINARY) {
			InputStream stream = null;
			String json = null;

			try {
				stream = context.getResources().getAssets().open(fileNamePath);

			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (stream != null) {
				try {
					json = readStreamToString(stream);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (json != null) {
				try {
					jsonArrayRet = new JSONArray(json);

				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}

		return jsonArrayRet;
	}


    /**
     * Reads a JSON file and converts the contents into a JSONObject
     * @param context : Context used to reach the app's files and assets
     * @param fileNamePath : Name of the file that you wish to retrieve
     * @param getFrom : JSONHelperMode enum specifying where the file's stream should be retrieved
     * @return The parsed JSONObject, or null if the file could not be read or parsed
     */
	public static JSONObject convertJSONStringToJSONObject(Context context, String fileNamePath, JSONHelperMode getFrom) {
        final String path = requireNonEmpty(fileNamePath);
        JSONObject jsonObjectRet = null;

        if (getFrom == JSONHelperMode.GET_FROM_CACHE) {
            FileInputStream inputStream = null;

            try {
                inputStream = context.openFileInput(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            String jsonParsed = readLines(inputStream);

            if (jsonParsed != null) {
                try {
                    jsonObjectRet = new JSONObject(jsonParsed);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (getFrom == JSONHelperMode.GET_FROM_BINARY) {
            InputStream stream = null;
            String json = null;

            try {
                stream = context.getResources().getAssets().open(fileNamePath);

            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (stream != null) {
                try {
                    json = readStreamToString(stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (json != null) {
                try {
                    jsonObjectRet = new JSONObject(json);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return jsonObjectRet;
	}

    /**
     * Takes in a String and converts it into a JSONObject
     * @param jsonString : String to convert to a JSONObject. The String must be a valid JSON string
     * @return The parsed JSONObject, or null if the string is null or not valid JSON
     */
	public static JSONObject convertToJSONObject(String jsonString) {
		if (jsonString != null) {
			try {
				return new JSONObject(jsonString);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Unlike the convert methods, cache mode here opens the path as a plain filesystem path and
	 * keeps line breaks. Returns null on read failure and throws for a null or empty path.
	 */
	public static String getJSONString(String filePath, Context ctx, JSONHelperMode getFrom) {
        final String path = requireNonEmpty(filePath);
        String ret = null;

        if (getFrom == JSONHelperMode.GET_FROM_BINARY) {
            InputStream stream = null;

            try {
                stream = ctx.getResources().getAssets().open(path);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (stream != null) {
                try {
                    ret = readStreamToString(stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (getFrom == JSONHelperMode.GET_FROM_CACHE) {
            File jsonFile = new File(path);
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(jsonFile);
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            if (inputStream != null) {
                try {
                    ret = readStreamToString(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

		return ret;
	}

	/**
	 * Nested arrays become lists and nested objects become maps, recursively. JSONObject.NULL
	 * values are kept as they are.
	 */
	private static Map jsonObjectToMap(JSONObject object) throws JSONException {
		Map map = new HashMap();

		Iterator keys = object.keys();

		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = object.get(key);

			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = jsonObjectToMap((JSONObject) value);
			}

			map.put(key, value);
		}

		return map;
	}

	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		Map<String, Object> retMap = new HashMap<String, Object>();

		// Only the JSONObject.NULL sentinel yields an empty map. A Java null goes on to
		// jsonObjectToMap and throws there.
		if (json != JSONObject.NULL) {
			retMap = jsonObjectToMap(json);
		}

		return retMap;
	}

	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();

		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);

			if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if (value instanceof JSONObject) {
				value = jsonObjectToMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	/**
	 * On a key clash json2 wins, e.g. {"a":1,"b":2} and {"b":3} give {"a":1,"b":3}. Nested objects
	 * are replaced, not merged.
	 */
	public static JSONObject mergeJSONObjects(JSONObject json1, JSONObject json2) {
		JSONObject merged = new JSONObject();

		try {
			Iterator keys = json1.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				merged.put(key, json1.get(key));
			}

			keys = json2.keys();
			while(keys.hasNext()){
				String key = (String) keys.next();
				merged.put(key, json2.get(key));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return merged;
	}

	/**
	 * The longer array (the first one on a tie) comes first and the shorter one's objects are
	 * appended. For lengths 2 and 5 that gives the 5 entries, then the 2. Both arrays are copied
	 * first, so the inputs are not modified.
	 */
	@NonNull
	public static JSONArray mergeTwoJsonArrays(@NonNull JSONArray firstJsonArray, @NonNull JSONArray secondJsonArray) {

		JSONArray mergedJsonArray;
		JSONArray arrayToCopyFrom;
		if (firstJsonArray.length() >= secondJsonArray.length()) {
			mergedJsonArray = copyJsonArray(firstJsonArray);
			arrayToCopyFrom = copyJsonArray(secondJsonArray);
		}
		else {
			mergedJsonArray = copyJsonArray(secondJsonArray);
			arrayToCopyFrom = copyJsonArray(firstJsonArray);
		}

		for (int i = 0; i < arrayToCopyFrom.length(); i++) {
			try {
				mergedJsonArray.put(arrayToCopyFrom.getJSONObject(i));
			} catch (Exception e) {
				// entries that cannot be read are skipped
			}
		}
		return mergedJsonArray;
	}

	/**
	 * Shallow copy of object entries only. Anything after the first non-object entry is dropped.
	 */
	private static JSONArray copyJsonArray(JSONArray arrayToCopy) {
		JSONArray copiedArray = new JSONArray();

		try {
			for (int i = 0; i < arrayToCopy.length(); i++) {
				copiedArray.put(arrayToCopy.getJSONObject(i));
			}
		} catch (JSONException ex) {
			// copying stops at the first entry that is not a JSON object
		}

        return copiedArray;
    }

    public enum JSONHelperMode {
        GET_FROM_CACHE,
        GET_FROM_BINARY
    }
}
