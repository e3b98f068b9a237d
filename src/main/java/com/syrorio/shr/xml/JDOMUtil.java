package com.syrorio.shr.xml;

import com.syrorio.rt.util.AgoEditBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class JDOMUtil
{
   public static Element addChild(Element parent, String name)
   {
      Element e = new Element(name);
      return addChild(parent,e);
   }

   /**
    * Inserts the child right after the last element child, so trailing text such as whitespace
    * stays at the end. With no element children it goes at index 1, after the first content item.
    */
   public static Element addChild(Element parent, Element child)
   {
      List allChildren = parent.getContent();
      int totLen = allChildren.size();
      int insertIdx = totLen;
      if ( totLen == 0 )
      {
         parent.addContent(child);
      }
      else
      {
         List elementChildren = parent.getChildren();
         int eleLen = elementChildren.size();
         if (eleLen == 0)
         {
            insertIdx = 0;
         }
         else
         {
            Element lastElementChild = (Element) elementChildren.get(eleLen-1);
            insertIdx = allChildren.indexOf(lastElementChild);
         }
         //Insert right after the last element child.
         insertIdx++;

         allChildren.add(insertIdx, child);
      }
      return child;
   }

   /**
    * Add the child element to the parent element, and return it.
    * newChild is inserted, preceded by an indentation string, right after
    * the element child that comes before the one at idx.
    */
   public static Element addChild(Element parent, List elementChildren, Element newChild, int idx)
   {
      // An index equal to the list size means append after the last element.
      if(idx == elementChildren.size())
      {
      	return addChild(parent, newChild);
      }

      List allChildren = new ArrayList(parent.getContent());
      int totLen = allChildren.size();

      Element child = (Element)elementChildren.get(idx);
      int eleLen = elementChildren.size();
      int insertIdx = allChildren.indexOf(child);
      // When the element is not in parent's content, only the given list is changed and no
      // indentation is added.
      if ( insertIdx == -1 )
      {
      	elementChildren.add(idx, newChild);
	      return newChild;
      }

      // Walks back to the previous element, or to before the start, so the new indentation and
      // child follow it, before any whitespace leading to the element at idx.
      while (insertIdx >= 0)
      {
         insertIdx--;
         if (insertIdx == -1)
            break;
         Object o = allChildren.get(insertIdx);
         if (o instanceof Element)
            break;
      }

      insertIdx++;
      allChildren.add(insertIdx, getIndentation(parent));
      insertIdx++;
      allChildren.add(insertIdx, newChild);

      // Content is cleared and reset from the modified copy.
      removeAllChildren(parent);
      parent.setContent(allChildren);

      return newChild;
   }

   private static int g_id = 0;

   private static String getIndentation(Element node)
   {
   	   String lineSep = System.getProperty("line.separator");

	   if (node == null) return lineSep;

      Element e = node;
      // g_id cycles 0 to 9 but its string is not used in the result.
      String idStr = (new Integer(g_id)).toString();
      g_id++;
      if (g_id > 9) g_id = 0;

      // Line separator plus one tab, then one more tab per ancestor: a child of a root gets two
      // tabs.
      AgoEditBuffer indent = new AgoEditBuffer(lineSep+"\t");
      // One tab per ancestor level
      while ( (node = node.getParentElement()) != null)
      {
         indent.append("\t");
      }

      return indent.toString();
   }

   public static Element addChildText(Element parent, String name, String value)
   {
      Element e = new Element(name);
      e.setText(value);
      parent.addContent(e);
      return e;
   }

   public static void removeChild(Element parent, String name)
   {
      Element child = findChild(parent, name, null, null);
      if (child == null) return;
      remove(child);
   }

   public static void remove(Element node)
   {
      if (node == null) return;
      Element parent = node.getParentElement();
      if (parent == null) return;

      // Both lists are read before clearing, since the content is rebuilt from them afterward.
      List allChildren = new ArrayList(parent.getContent());
      List elementChildren = new ArrayList(parent.getChildren());
      int eleLen = elementChildren.size();

      removeAllChildren(parent);

      // With one or no element child the parent is left empty, text included.
      if (eleLen <=1 ) return;

      int eleListIdx = elementChildren.indexOf(node);
      int allListIdx = allChildren.indexOf(node);

      // The first element loses itself and the item following it unless that is the next element;
      // any other element loses itself and the item just before it unless that is the previous
      // element (usually its indentation).
      if (eleListIdx == 0)
      {
         int nextNodeIdx;
         Element nextNode = (Element)elementChildren.get(eleListIdx+1);
         nextNodeIdx = allChildren.indexOf(nextNode);
         //remove the node
         allChildren.remove(allListIdx);
         int interveningItems = nextNodeIdx - allListIdx - 1;
         if (interveningItems > 0)
            allChildren.remove(allListIdx);
      }
      else
      {
         Element prevNode = (Element)elementChildren.get(eleListIdx-1);
         int prevNodeIdx = allChildren.indexOf(prevNode);

         int interveningItems = allListIdx - prevNodeIdx - 1;
         allChildren.remove(allListIdx);
         if (interveningItems > 0)
            allChildren.remove(allListIdx-1);
      }

      parent.setContent(allChildren);

   }

   public static void removeAllChildren(Element parent)
   {
      List allChildren = parent.getContent();
      allChildren.clear();
   }

	/**
	 * Find a child node with the specified value.
	 *
	 * @param parentNode The node containing the children to search.
	 * @param targetType Child names to search for.
	 * @param targetProp Child property name to search for.  Usually it is '<name>'.
	 * @param targetVal  Value that <targetProp> must be set to.
	 * @return The child node or <code>null</code> if none found.
	 */
	public static Element findChild(Element parentNode, String targetType, String targetProp, Object targetVal)
	{
		return findChild(parentNode, targetType, targetProp, targetVal, false, false);
	}

	/**
	 * Find a child node with the specified value.
	 *
	 * @param parentNode The node containing the children to search.
	 * @param targetType Child names to search for.
	 * @param targetProp Child property name to search for.  Usually it is '<name>'.
	 * @param targetVal  Value that <targetProp> must be set to.
	 * @param recursive  Currently not used; only direct children are searched.
	 * @return The child node or <code>null</code> if none found.
	 */
	public static Element findChild(Element parentNode, String targetType, String targetProp, Object targetVal, boolean recursive)
	{
		return findChild(parentNode, targetType, targetProp, targetVal, recursive, false);
	}
	/**
	 * Find a child node with the specified value.
	 *
	 * @param parentNode The node containing the children to search.
	 * @param targetType Child names to search for.
	 * @param targetProp Child property name to search for.  Usually it is '<name>'.
	 * @param targetVal  Value that <targetProp> must be set to.
	 * @param recursive  Currently not used; only direct children are searched.
	 * @param ignorecase Currently not used; the compare is case sensitive.
	 * @return The child node or <code>null</code> if none found.
	 */
	public static Element findChild(Element parentNode, String targetType, String targetProp, Object targetVal, boolean recursive, boolean ignorecase )
	{
		if (parentNode == null) return null;
		// Only direct children are searched and the comparison is case-sensitive, whatever
		// recursive and ignorecase hold. A null targetProp returns the first child of that name; a
		// null targetVal matches a child lacking that property.
		List children = parentNode.getChildren(targetType);
		if (children == null) return null;
		int childCount = children.size();
		for (int ii = 0; ii < childCount; ii++)
		{
			Element childNode = (Element)children.get(ii);
			if (targetProp == null) return childNode;
			String targetStr = childNode.getChildText(targetProp);

			if (targetVal == null)
			{
				if (targetStr == null)
				{
					return childNode;
				}
			}
			else
			{
				if (targetStr != null && targetStr.equals(targetVal.toString()))
				{
					return childNode;
				}
			}
		}
		return null;
	}


   public static void setValue(Element node, String propName, Object value)
   {
      // A null value removes the first property child of that name.
      if (value == null) removeChild(node, propName);
      else
      {
         Element childElement = node.getChild(propName);
         if (childElement == null) childElement = addChild(node, propName);
         childElement.setText(value.toString());
      }
   }

   public static void setValue(Element node, String propName, boolean value)
   {
      setValue(node, propName, (new Boolean(value)).toString());
   }

   public static void setValue(Element node, String propName, int value)
   {
      setValue(node, propName, (new Integer(value)).toString());
   }

   public static void setValue(Element node, String propName, String[] values)
   {
      if (values == null) removeChild(node, propName);
      else
      {
	Element ael = node.getChild(propName);
	if (ael == null) ael = addChild(node, propName);
	// Old entries are dropped and each value is written as an "el" child.
	removeAllChildren(ael);
	int countValues = values.length;
	for (int ii = 0; ii < countValues; ii++)
        {
	  Element el = addChild(ael, "el");
	  el.setText(values[ii]);
         }
       }
	    }


   /**
    * Gets a list of child elements of the specified element whose names
    * match the specified name.
    */
   public static List findChildren(Element el, String childName, boolean recurse)
   {
      if(el == null || childName == null)
	 throw new IllegalArgumentException();

      ArrayList childList = new ArrayList();
      findChildrenHelper(el, childName, recurse, childList);
      return childList;
   }

   private static void findChildrenHelper(Element el, String childName, boolean recurse, List childList)
   {
      List children = el.getChildren();
      for(int i = 0, count = children.size(); i < count; i++)
      {
	 Element child = (Element) children.get(i);
	 // A matching child is not searched further, so matches nested inside a match are not
	 // returned.
	 if(child.getName().equals(childName))
	 {
	    childList.add(child);
	 }
	 else if(recurse){
	    findChildrenHelper(child, childName, recurse, childList);
	 }
      }
   }

   public static void dumpElement( Element element )
   {
      System.out.println( "======= Starting Element dump =========" );
      try
      {
         ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
         XMLOutputter xout = new XMLOutputter(Format.getRawFormat().setIndent("  "));
         xout.output(element, bout);
         System.out.println(new String(bout.toByteArray()));
      }
      catch(IOException ex)
      {
      }
      System.out.println( "======= Finished Element dump =========" );
   }

   public static void dumpDocument( Document document )
   {
      System.out.println( "======= Starting Document dump =========" );
      try
      {
         ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
         XMLOutputter xout = new XMLOutputter(Format.getRawFormat().setIndent("  "));
         xout.output(document, bout);
         System.out.println(new String(bout.toByteArray()));
      }
      catch(IOException ex)
      {
      }
      System.out.println( "======= Finished Document dump =========" );
   }
}
