/*
 * Plain JUnit tests for ActionItem.createActionList and OptionMenu's lookups. Each menu is parsed
 * from JSON with Gson, then checked for item order, titles, icons, group names, and the refusal of
 * unknown types.
 */
package net.teldator.webcore.model;

import com.google.gson.Gson;

import net.teldator.webcore.R;
import net.teldator.webcore.model.bean.ActionItem;
import net.teldator.webcore.model.bean.OptionMenu;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class MenuRulesTest {
    private static OptionMenu menu(String json) {
        return new Gson().fromJson(json, OptionMenu.class);
    }

    @Test
    public void actionListKeepsPageItemsThenSystemOnes() {
        // Page items come first in their order, and a null entry stays a null slot. sysMenu
        // entries follow, giving a size of 4.
        List<ActionItem> l = ActionItem.createActionList(menu("{\"menuItem\":[{\"type\":\"shareQQ\",\"name\":\"Q\"},"
                + "{\"type\":\"refresh\",\"name\":\"R\",\"icon\":true},null],\"sysMenu\":[\"scan\"]}"));
        assertEquals(4, l.size());
        assertEquals("Q", l.get(0).title);
        // showIcon follows the item's icon flag. A known type such as refresh gets its built-in
        // title instead of the given name "R".
        assertEquals(R.drawable.wc_share_qq, l.get(0).iconResId);
        assertFalse(l.get(0).showIcon);
        assertEquals("刷新", l.get(1).title);
        assertTrue(l.get(1).showIcon);
        assertNull(l.get(2));
        assertEquals("scan", l.get(3).type);
        assertEquals("扫一扫", l.get(3).title);
        assertTrue(ActionItem.createActionList(menu("{}")).isEmpty());
        assertEquals("sys", OptionMenu.getGroupNameOfMenuType("copyUrl"));
        assertEquals("user", OptionMenu.getGroupNameOfMenuType("shareSMS"));
        assertNull(OptionMenu.getGroupNameOfMenuType("bogus"));
    }

    @Test
    public void unknownTypesAreRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> ActionItem.createActionList(menu("{\"menuItem\":[{\"type\":\"bogus\"}]}")));
        assertThrows(IllegalArgumentException.class, () -> ActionItem.createActionList(menu("{\"sysMenu\":[\"bogus\"]}")));
        assertNull(OptionMenu.createActionItemFromMenuItem(menu("{\"menuItem\":[{\"name\":\"n\"}]}").menuItem[0]));
        assertNull(OptionMenu.createActionItemFromMenuType(null));
    }
}
