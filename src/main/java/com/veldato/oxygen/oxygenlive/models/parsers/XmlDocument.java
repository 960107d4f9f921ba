/*
 * Wraps a dom4j document built from an XML string, or from JSON first converted to XML, and
 * answers XPath queries as strings or ints. The constructor parses once and, where the root uses a
 * default namespace, binds that namespace URI to the prefix "def" so XPath expressions can name
 * its elements. The getters then only read the parsed document. A failed parse leaves the document
 * null, and the getters return an empty string or zero.
 */
package com.veldato.oxygen.oxygenlive.models.parsers;

import android.text.TextUtils;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.util.JSONtoXML;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmlDocument {
    private Document mDocument;
    private static final String CLASS_TAG = XmlDocument.class.getSimpleName();
    /**
     * XPath 1.0 has no default namespace, so unprefixed names match only elements in no namespace.
     * Elements in a default namespace are reached through this prefix, as in /def:root.
     */
    private static final String DEFAULT_NAMESPACE_PREFIX = "def";

    public XmlDocument(final String XML) {
        this(XML, false);
    }

    public XmlDocument(String xmlData, final boolean isJson) {
        // First check if it is json, if it is try to convert to xml data
        if (isJson) {
            // A JSON object is tried first, then an array. If both fail, the original text goes on
            // unchanged to the XML parser below.
            Object jsonObject = null;
            try {
                jsonObject = new JSONObject(xmlData);

            } catch (JSONException e) {
                try {
                    jsonObject = new JSONArray(xmlData);
                } catch (JSONException e1) {
                    LogMgr.error(CLASS_TAG,
                            "JSON Exception1: " + e1.getLocalizedMessage());
                }
            }

            if (jsonObject != null) {
                try {
                    // The converter is given "json" as its name argument. On failure the original
                    // text goes on unchanged to the XML parser.
                    xmlData = JSONtoXML.toString(jsonObject, "json");
                } catch (JSONException e) {
                    LogMgr.error(CLASS_TAG,
                            "JSON Exception2: " + e.getLocalizedMessage());
                }

            } else {
                LogMgr.error(CLASS_TAG, "JSON not valid: " + xmlData);
            }
        }

        try {
            mDocument = DocumentHelper.parseText(xmlData);
            final Namespace namespace = mDocument.getRootElement().getNamespace();

            if (namespace != null) {
                Namespace addNS = null;

                // For a prefixed root, def is bound only when the root also declares a namespace
                // without a prefix, and then to that namespace's URI. For an unprefixed root, def
                // is bound to the root's own namespace URI.
                if (!TextUtils.isEmpty(namespace.getPrefix())) {
                    // Element has a prefix, so look for an additional
                    // namespace with no prefix. Only if one is found is the
                    // default namespace added.
                    boolean found = false;
                    String defaultURI = null;
                    final List<Namespace> namespaces = mDocument.getRootElement().additionalNamespaces();
                    for (final Namespace ns : namespaces) {
                        if (TextUtils.isEmpty(ns.getPrefix())) {
                            // We have an additional namespace with no prefix
                            found = true;
                            defaultURI = ns.getURI();
                            break;
                        }
                    }

                    // create and add the namespace with the default prefix
                    if (found) {
                        addNS = DocumentHelper.createNamespace(DEFAULT_NAMESPACE_PREFIX, defaultURI);
                    }

                } else {
                    // create and add a namespace with a prefix
                    addNS = DocumentHelper.createNamespace(DEFAULT_NAMESPACE_PREFIX, namespace.getURI());
                }

                if (addNS != null) {
                    mDocument.getRootElement().add(addNS);
                }
            }

        } catch (final Exception e) {
            LogMgr.error(CLASS_TAG, e);
        }
    }

    /**
     * Evaluates the expression as a number and truncates it to an int. A null document or null
     * result gives 0, and exceptions from evaluation reach the caller.
     */
    public int getIntForXPath(final String xPath) {
        Number value = null;

        if (mDocument != null) {
            value = mDocument.numberValueOf(xPath);
        }

        return value != null ? value.intValue() : 0;
    }

    public String getStringForXPath(final String xPath) {
        Node element = null;
        boolean tryAsNumberFlag = false;

        if (mDocument != null) {
            try {
                // If node selection throws, the expression is retried as a number, so a numeric
                // expression can still return its integer value as text.
                element = mDocument.selectSingleNode(xPath);
            } catch (final Exception e) {
                tryAsNumberFlag = true;
            }
        }

        if (tryAsNumberFlag) {
            try {
                // See if it is a number...
                return Integer.toString(getIntForXPath(xPath));
            } catch (final Exception e) {
                LogMgr.error(CLASS_TAG, "Invalid XPath: " + xPath);
            }
        }

        String value;

        // A missing node or a null string value both give an empty string. A found element's
        // string value is the concatenated text of all its descendants, as XPath defines it.
        if (element == null) {
            value = "";

        } else {
            value = element.getStringValue();

            if (value == null) {
                value = "";
            }
        }

        return value;
    }
}
