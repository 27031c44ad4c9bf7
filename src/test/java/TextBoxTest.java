/*
 * Checks Widget's paged text box: page markers splitting a long text, and an image marker line
 * that takes up page room and is drawn.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The paged text box of the help, tutorial and message screens (Widget's text constructor). */
public class TextBoxTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Rules.setUp();
    }

    @Test
    public void aTextOfMoreThanTwentyPagesIsPagedToTheEnd() {
        // "\p" starts a new page, so thirty pages give a last index of 29.
        StringBuilder text = new StringBuilder("1");
        for (int page = 2; page <= 30; page++) {
            text.append("\\p").append(page);
        }
        Widget box = new Widget(text.toString(), null, 150, 100, MainCanvas.smallFont);
        assertEquals("the last page's index", 29, box.pageCount);
    }

    @Test
    public void anImageLineIsPagedAndDrawnInItsPlace() {
        int[] red = new int[10 * 30];
        Arrays.fill(red, 0xffff0000);
        Image image = Image.createRGBImage(red, 10, 30, false);
        Widget box = new Widget("A\\i00B", new Image[] {image}, 150, 32, MainCanvas.smallFont);
        assertArrayEquals(new String[] {"A", "\\i00", "B"}, box.lines);
        assertEquals("the image fits under A; B goes over", 1, box.pageCount);
        Image screen = Image.createImage(176, 220);
        box.drawPage(screen.getGraphics(), 0, 0);
        int[] pixel = new int[1];
        // Alpha is masked off; the point (75, 20) must fall on the image drawn below line A.
        screen.getRGB(pixel, 0, 1, 75, 20, 1, 1);
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }
}
