/*
 * Checks ResourceOrder's per-category lists after FreshConfig.reset. The first test checks the
 * order of the downloaded list once one id is removed. The second checks how ids are matched in
 * the paid and share lists.
 */
package com.melnetor.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.FreshConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lists of downloaded, paid and share-locked resources: removing one id leaves the others as
 * they were, and an id never stands for another that begins with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceOrderTest {

    @Before
    public void setUp() {
        // Each test starts from the reset config, not from lists an earlier test left behind.
        FreshConfig.reset();
    }

    @Test
    public void deletingKeepsTheOrderOfTheOthers() {
        ResourceOrder.add(ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL, 4, "a");
        ResourceOrder.add(ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL, 4, "b");
        ResourceOrder.add(ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL, 4, "c");
        ResourceOrder.add(ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL, 4, "d");

        ResourceOrder.delete(ResourceInfo.SHOP_RESOURCE_TYPE_NORMAL, 4, "b");

        // Newest first: d was added last, and removing b leaves c before a as they were.
        assertArrayEquals(new String[]{"d", "c", "a"}, ResourceOrder.getSequenceResourceUnique(4));
    }

    @Test
    public void lockedIdsMatchWholeAndLeaveTheirNeighbours() {
        ResourceOrder.addIntoPurchaseOrShareList(ResourceInfo.SHOP_RESOURCE_TYPE_SHARE, 7, "12");
        ResourceOrder.addIntoPurchaseOrShareList(ResourceInfo.SHOP_RESOURCE_TYPE_PAY, 7, "cat");
        ResourceOrder.addIntoPurchaseOrShareList(ResourceInfo.SHOP_RESOURCE_TYPE_PAY, 7, "at");

        // 0 means the id is in neither list; "1" begins "12" but is not taken for it.
        assertEquals(0, ResourceOrder.containsInPurchaseOrShareList(7, "1"));
        assertEquals(ResourceInfo.SHOP_RESOURCE_TYPE_SHARE, ResourceOrder.containsInPurchaseOrShareList(7, "12"));

        ResourceOrder.deleteFromPurchaseOrShareList(ResourceInfo.SHOP_RESOURCE_TYPE_PAY, 7, "at");

        assertEquals(0, ResourceOrder.containsInPurchaseOrShareList(7, "at"));
        // "at" ends "cat", yet removing "at" from the paid list leaves "cat" in it.
        assertEquals(ResourceInfo.SHOP_RESOURCE_TYPE_PAY, ResourceOrder.containsInPurchaseOrShareList(7, "cat"));
    }
}
