/*
 * Runs the browser's MIDlet lifecycle: each startApp hands Engine the display, this MIDlet and the
 * color count, and only a first start, not a resume, initializes Engine and shows the start page.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 浏览器应用入口(MIDlet)。
public class Browser extends MIDlet {
 private static boolean started;
 // 应用是否处于暂停状态。
 private boolean paused;
 
 protected void destroyApp(boolean unconditional) {
  //应用关闭。
  started = false;
 }
 
 protected void pauseApp() {
  
  //应用暂停。
  paused = true;
 }

 protected void startApp() {
  //应用启动。

  // 初始化显示 将当前app引用
  Engine.display = Display.getDisplay(this);
  Engine.midlet = this;
  // 设置屏幕颜色数
  Engine.setColorCount(Engine.display.numColors());
  if (paused) {
   //从暂停中恢复
   paused = false;
  } else if (!started) {
   //首次启动
   started = true;

   Engine.initialize();

   //启动页面显示。
   new Engine(Engine.startPage(), (char) 0).show();
  }
 }

 /**
  * 销毁应用（关闭)
  **/
 public final void exit() {
  // Runs the app's own shutdown step before telling the platform it is destroyed.
  destroyApp(false);
  notifyDestroyed();
 }
}
