package com.altelin.exelbid.vast;

import org.w3c.dom.Node;

/**
 * Base of the VAST XML wrappers: holds the DOM node.
 */
abstract class VastXmlNodeBase {
    protected final Node node;

    VastXmlNodeBase(Node node) {
        this.node = node;
    }
}
