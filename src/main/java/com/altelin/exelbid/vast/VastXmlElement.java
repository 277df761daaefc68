/*
 * Wraps a DOM node as a VAST element and adds nothing to the base.
 */
package com.altelin.exelbid.vast;

import org.w3c.dom.Node;

class VastXmlElement extends VastXmlNodeBase {


    VastXmlElement(Node node) {
        super(node);
    }

}
