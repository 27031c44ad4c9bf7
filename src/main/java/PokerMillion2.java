import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it shows the game's canvas and starts its thread, and ends both on exit.
 */
public class PokerMillion2
  extends MIDlet
{
  private MainCanvas canvas;
  
  protected void startApp()
  {
    if (canvas == null)
    {
      canvas = new MainCanvas(this);
      Display.getDisplay(this).setCurrent(canvas);
      canvas.startThread();
    }
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional)
  {
    destroyApp();
  }
  
  /** Called from the exit screen once the settings are saved. */
  public void destroyApp()
  {
    if (canvas != null) {
      canvas.stopRunning();
    }
    notifyDestroyed();
  }
}
