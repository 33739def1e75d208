/*
 * Robolectric tests of StartShareParam.parseContent: each case sets attach and raw content, then
 * reads how shareContent's fields are filled or left empty.
 */
package net.teldator.webcore.model;

import net.teldator.webcore.model.bean.js.StartShareParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StartShareParamTest {

    private static StartShareParam.ShareContent parse(String attach, String content) {
        StartShareParam param = new StartShareParam();
        param.attach = attach;
        param.content = content;
        param.parseContent();
        return param.shareContent;
    }

    @Test
    public void contentFallbacks() {
        // Under image attach, text stands in for the missing title, image also fills thumb, and a
        // missing description becomes "".
        StartShareParam.ShareContent c = parse("image", "{\"text\":\"t\",\"image\":\"i\",\"url\":\"u\"}");
        assertEquals("t", c.title);
        assertEquals("i", c.thumb);
        assertEquals("i", c.image);
        assertEquals("u", c.url);
        assertEquals("", c.description);

        // Under webpage attach, an explicit title wins over text and thumb over image, and image
        // stays null.
        c = parse("webpage", "{\"title\":\"T\",\"text\":\"t\",\"thumb\":\"th\",\"image\":\"i\"}");
        assertEquals("T", c.title);
        assertEquals("th", c.thumb);
        assertNull(c.image);

        // Content that is not JSON leaves the fields null without throwing.
        c = parse("text", "not json");
        assertNull(c.title);
        assertNull(c.url);
    }
}
