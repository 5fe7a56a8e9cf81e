/*
 * Keeps a raw XML body in xml for subclasses, which read it in their own parse.
 */
package com.norratro.webapi;

/**
 * XML形式のWeb APIレスポンス。本文を xml に保持し、parse()で各パーサが読む。
 */
public abstract class XmlResponse {

    /** レスポンス本文 */
    protected String xml;

    public XmlResponse(String xml) {
        this.xml = xml;
    }

    public abstract void parse() throws Exception;
}
