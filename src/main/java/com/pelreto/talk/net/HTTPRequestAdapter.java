/*
 * Splits a request resource such as "/api?action=g&id=x&cid=0" into the action before the question
 * mark and the name-value attributes of the query, so values can be looked up by name. The
 * constructor does all the parsing once, and the results are public final fields.
 */
package com.pelreto.talk.net;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class HTTPRequestAdapter {

    public final String action;
    public final HTTPMessageAttribute[] attributes;
    
    public HTTPRequestAdapter(HTTPRequest request) {
        // ex. /api?action=g&id=x&cid=0
        // ex. /?action=g&id=x&cid=0

        // resource is everything after ip:port
        String resource = request.getResource();
        
        // break resource into action and attribute strings defined by ?
        StringTokenizer tokenizer = new StringTokenizer(resource, "?");
        String action = tokenizer.nextToken();
        // A resource with no '?' has no second token, so this throws NoSuchElementException;
        // anything after a second '?' is not read.
        String attributeString = tokenizer.nextToken();
        
        // action must not start with slash...
        if (action.startsWith("/")) {
            // Only one leading slash is removed, so "/api" gives "api" and "/" gives an empty
            // action.
            action = action.substring(1);
        }
        
        // parse attributes...
        List collection = new LinkedList();
        StringTokenizer substringizer = new StringTokenizer(attributeString, "&");
        while (substringizer.hasMoreTokens()) {
            String substring = substringizer.nextToken();
            HTTPMessageAttribute attribute = new HTTPMessageAttribute(substring);
            collection.add(attribute);
        }
        
        this.action = action;
        this.attributes = (HTTPMessageAttribute[])collection.toArray(new HTTPMessageAttribute[0]);
    }
    
    public String getAttribute(String name) {
        String value = null;
        // Returns the value of the first attribute whose name matches exactly, case included, or
        // null when none matches or name is null.
        for (int i = 0; (name != null) && (attributes != null) && (i < attributes.length); i++) {
            HTTPMessageAttribute attribute = attributes[i];
            if (attribute != null) {
                if (name.equals(attribute.name)) {
                    value = attribute.value;
                    break;
                }
            }
        }
        return value;
    }
    
    public String toString() {
        String attributeString = "<" + action + " ";
        for (int i = 0; (attributes != null) && (i < attributes.length); i++) {
            HTTPMessageAttribute attribute = attributes[i];
            if (attribute != null) {
                attributeString += (i == 0 ? "" : " ") + attribute.name + "=" + attribute.value;
            }
            else {
                attributeString += " null";
            }
        }
        attributeString += ">";
        return attributeString;
    }
}
