package com.pelreto.talk.net;

/**
 * One name=value piece of a request's query. The text is split at the first '='; a piece
 * without one gives that name with an empty value.
 */
public class HTTPMessageAttribute {

    public final String name;
    public final String value;

    HTTPMessageAttribute(String attribute) {
        int equals = attribute.indexOf('=');
        this.name = (equals != -1) ? attribute.substring(0, equals) : attribute;
        this.value = (equals != -1) ? attribute.substring(equals + 1) : "";
    }
}
