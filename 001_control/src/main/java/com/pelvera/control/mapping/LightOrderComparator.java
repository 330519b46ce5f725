package com.pelvera.control.mapping;

import com.pelvera.control.light.Light;

import java.util.Comparator;

/** This class is used to create a comparator that compares lights by order
 and can be used for sorting.
 */

class LightOrderComparator implements Comparator
{
/**
     * compares the two objects by their order number, not DMX address.
 * @param obj1 the Object to be compared.
 * @param obj2 the Object to be compared to.
 * @return a negative integer, zero, or a positive integer as the first
 *      argument is less than, equal to, or greater than the second.
 */
    public int compare(Object obj1, Object obj2){
        
        // Both arguments must be Light. Any other type throws ClassCastException.
        Light l1 = (Light)obj1;
        Light l2 = (Light)obj2;
        int l1Num = l1.getOrderNumber();
        int l2Num = l2.getOrderNumber();

	    // Compares directly instead of subtracting, so order numbers far apart cannot overflow
	    // into the wrong sign.
	    if (l1Num == l2Num)
	    {
		    return 0;
	    }
	    else if (l1Num<l2Num)
	    {
		    return -1;
	    }
	    else
	    {
		    return 1;
	    }
    }
}
