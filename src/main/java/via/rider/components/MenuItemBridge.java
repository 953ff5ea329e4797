/*
 * Implements every MenuItem method except the id as a fixed answer, so a subclass only supplies
 * getItemId and the object can be passed wherever a MenuItem is read. Each setter that returns a
 * MenuItem discards its argument and returns this, so call chains keep working but no getter ever
 * reflects an earlier set call. The item reports itself visible and enabled, in group 0 at order
 * 0, with no title, icon, intent, submenu or action view.
 */
package via.rider.components;

import android.view.MenuItem;

/**
 * A bare {@link MenuItem} for handing a menu action to code that expects a selected item (for
 * example a fragment's onOptionsItemSelected); subclasses give the item id.
 */
public abstract class MenuItemBridge implements MenuItem {

    /**
     * The only member a subclass must supply; since every other getter returns a constant, this id
     * is the one value that tells one bridge from another.
     */
    @Override
    public abstract int getItemId();

    /**
     * 0 here and in getOrder equals Menu.NONE, the value for an item with no group and no explicit
     * order.
     */
    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    /**
     * Titles are not stored: both setTitle overloads return this and getTitle still returns null,
     * so code that reads the title must accept null.
     */
    @Override
    public android.view.MenuItem setTitle(java.lang.CharSequence a0) {
        return this;
    }

    @Override
    public android.view.MenuItem setTitle(int a0) {
        return this;
    }

    @Override
    public java.lang.CharSequence getTitle() {
        return null;
    }

    @Override
    public android.view.MenuItem setTitleCondensed(java.lang.CharSequence a0) {
        return this;
    }

    @Override
    public java.lang.CharSequence getTitleCondensed() {
        return null;
    }

    /**
     * Icons are dropped the same way; getIcon stays null after either setIcon call.
     */
    @Override
    public android.view.MenuItem setIcon(android.graphics.drawable.Drawable a0) {
        return this;
    }

    @Override
    public android.view.MenuItem setIcon(int a0) {
        return this;
    }

    @Override
    public android.graphics.drawable.Drawable getIcon() {
        return null;
    }

    @Override
    public android.view.MenuItem setIntent(android.content.Intent a0) {
        return this;
    }

    @Override
    public android.content.Intent getIntent() {
        return null;
    }

    @Override
    public android.view.MenuItem setShortcut(char a0, char a1) {
        return this;
    }

    @Override
    public android.view.MenuItem setNumericShortcut(char a0) {
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public android.view.MenuItem setAlphabeticShortcut(char a0) {
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    /**
     * Checkable and checked are fixed at false, so isChecked stays false even after
     * setChecked(true).
     */
    @Override
    public android.view.MenuItem setCheckable(boolean a0) {
        return this;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public android.view.MenuItem setChecked(boolean a0) {
        return this;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public android.view.MenuItem setVisible(boolean a0) {
        return this;
    }

    /**
     * Visible and enabled are fixed at true, so code that skips hidden or disabled items still
     * handles this one.
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public android.view.MenuItem setEnabled(boolean a0) {
        return this;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public android.view.SubMenu getSubMenu() {
        return null;
    }

    /**
     * The listener is not kept, so a click handler set here never runs.
     */
    @Override
    public android.view.MenuItem setOnMenuItemClickListener(android.view.MenuItem.OnMenuItemClickListener a0) {
        return this;
    }

    @Override
    public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    /**
     * The one setter in MenuItem with no return value, so the body is simply empty.
     */
    @Override
    public void setShowAsAction(int a0) {
    }

    @Override
    public android.view.MenuItem setShowAsActionFlags(int a0) {
        return this;
    }

    @Override
    public android.view.MenuItem setActionView(android.view.View a0) {
        return this;
    }

    @Override
    public android.view.MenuItem setActionView(int a0) {
        return this;
    }

    @Override
    public android.view.View getActionView() {
        return null;
    }

    @Override
    public android.view.MenuItem setActionProvider(android.view.ActionProvider a0) {
        return this;
    }

    @Override
    public android.view.ActionProvider getActionProvider() {
        return null;
    }

    /**
     * Expand and collapse report false, meaning nothing changed, which matches getActionView
     * returning null.
     */
    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public android.view.MenuItem setOnActionExpandListener(android.view.MenuItem.OnActionExpandListener a0) {
        return this;
    }
}
