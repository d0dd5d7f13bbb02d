/*
 * Extracts the set of topic names from a JSON object by taking the keys of rel.topics and ignoring
 * their values.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationTagsParser {
	
	public Set<String> parse(String jsonList) throws JSONException {
		JSONTokener json = new JSONTokener(jsonList);
		JSONObject jsonObject = new JSONObject(json);
		
		Set<String> tags = new HashSet<String>();
        // A missing or null rel or topics gives an empty set. Malformed JSON, or a rel or topics
        // that is not an object, throws JSONException.
        if (jsonObject.has("rel") && !jsonObject.isNull("rel")) {
        	JSONObject relObject = jsonObject.getJSONObject("rel");
        	if (relObject.has("topics") && !relObject.isNull("topics")) {
        		JSONObject topicsObject = relObject.getJSONObject("topics");
        		Iterator<?> iter = topicsObject.keys();
				while (iter.hasNext()){
				    String key = (String)iter.next();				    
				    tags.add(key);				    
				}  					    
        	}
        }
		
		return tags;

	}
}
