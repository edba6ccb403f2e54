/*
 * Singly linked node that stores a value with its integer index; next starts null.
 */
package unnamed;

public final class ListNode {
   // Base variable
   protected int index;
   public Object value;
   public ListNode next;
// Constructor
   public ListNode(ActionQueue aThis, Object obj, int ind) {
    this.index = ind;
    this.value = obj;
    this.next = null;
   } 
}
