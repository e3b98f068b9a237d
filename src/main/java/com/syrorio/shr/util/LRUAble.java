/*
 * Lets an element hold and relink its previous and next neighbours.
 */
package com.syrorio.shr.util;

public interface LRUAble
{
	LRUAble getNext();

	LRUAble getPrev();

	void setNext(LRUAble l);

	void setPrev(LRUAble l);
}
