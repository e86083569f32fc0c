/*
 * Callbacks the authorization flow uses to quit the app or go back to the menu.
 */
package demo.view.my;

public interface AboutAuth {
	public void exitAPK();
	public void showMenu();
}
