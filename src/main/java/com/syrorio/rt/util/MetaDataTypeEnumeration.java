/*
 * Enumerates AgMetaData nodes whose type matches a string, ignoring case and optionally inverted,
 * either along a sibling chain or depth-first through a start node's descendants. m_position holds
 * the next node to hand out, already checked against the type, and nextElement returns it while
 * advancing to the following match.
 */
package com.syrorio.rt.util;

import java.util.Enumeration;

public class MetaDataTypeEnumeration
implements Enumeration
{
    public MetaDataTypeEnumeration()
    {
        this(null, null, false, false, false);
    }

    // Enumerates objects at the same level as meta
    public MetaDataTypeEnumeration(AgMetaData meta, String type)
    {
        this(meta, type, false, false, false);
    }

    public MetaDataTypeEnumeration(AgMetaData meta, String type, boolean recurse)
    {
        this(meta, type, recurse, false, false);
    }

    public MetaDataTypeEnumeration(AgMetaData meta, String type, boolean recurse, boolean negate)
    {
        this(meta, type, recurse, negate, false);
    }

    /**
     * enumerate_all starts at meta's first child while meta stays the boundary, so a recursive
     * walk covers meta's descendants but not meta.
     */
    public MetaDataTypeEnumeration(AgMetaData meta, String type, boolean recurse, boolean negate, boolean enumerate_all)
    {
        m_metaData   = meta;
        m_position   = meta;
        m_type       = type;
        m_recurse    = recurse;
        m_negateSrch = negate;

        if (enumerate_all && null!=meta) {
            m_position = meta.getFirstChild();
        }

        // When the start does not match, the first call advances to the first match and the second
        // returns that match while moving on; assigning its result puts m_position back on the
        // first match.
        if ((null != m_position) && !typeMatch(m_position)) {
            nextElement();
            m_position = (AgMetaData) nextElement();
        }

        m_hasMore = (m_position != null);
    }

    public Object nextElement()
    {
        if (null==m_position)
            return null;
        AgMetaData elementToReturn = m_position;
        if (!m_recurse) {
            do {
                m_position = m_position.getNextMetaData();
             } while ((m_position != null) && !typeMatch(m_position));
        }
        else {
            // Pre-order walk: first child, else next sibling, else the next sibling of the nearest
            // ancestor; climbing back to the start node ends the walk, so the start node's
            // siblings are never visited.
            do {
                AgMetaData nextNode = m_position.getFirstChild();
                if (null==nextNode && m_position!=m_metaData) {
                    nextNode = m_position.getNextMetaData();
                }
                if (null==nextNode && m_position!=m_metaData) {
                    // climb up until an ancestor has a next sibling or the
                    // starting node is reached
                    AgMetaData next = m_position;
                    do {
                        nextNode = (AgMetaData) next.getParent();
                        next = nextNode;
                        if (null==nextNode) {
                            Assert.isNonNull(nextNode, "Meta data node has been added without first being removed.");
                        }
                        else if (nextNode==m_metaData) {
                            nextNode = null;
                            break; // out-of-the-do-while(null==nextNode)-loop
                        }
                        else {
                            nextNode = nextNode.getNextMetaData();
                        }
                    } while (null==nextNode);
                }
                m_position = nextNode;
            } while ((null!=m_position) && !typeMatch(m_position));
        }
        if (m_position == null) m_hasMore = false;
        return elementToReturn;
    }

    public boolean hasMoreElements()
    {
        return m_hasMore;
    }

    private boolean typeMatch(AgMetaData meta)
    {
        // A null type matches every node even when negated; type "Foo" with negate true rejects
        // "foo" and accepts "Bar".
        return (m_type == null)
            ? true
            : (meta.getType().equalsIgnoreCase(m_type) != m_negateSrch);
    }
    
    
    private AgMetaData m_metaData;
    private AgMetaData m_position;
    private String     m_type;
    private boolean    m_hasMore;
    private boolean    m_recurse;
    private boolean    m_negateSrch;
}
