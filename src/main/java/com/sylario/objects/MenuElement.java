/*
 * Describes one row of a navigation menu. A row has an icon, a title and a counter text, flags
 * marking it as item, group, header or sub-item, and active and disabled states. The public
 * constructors choose the kind by setting those flags. The object can pass between Android
 * components as Serializable or as Parcelable, and writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.sylario.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MenuElement implements Serializable, Parcelable {

    private int icon;
    private String title;
    private String counter;

    private boolean isItem = false;
    private boolean isGroup = false;
    private boolean isHeader = false;
    private boolean isSubItem = false;
    private boolean isActive = false;
    private boolean isDisabled = false;

    /**
     * -1 means no key was set. The key is not written to the parcel, so a copy rebuilt from a
     * Parcel has -1 again.
     */
    public int key = -1;
    public void setKey(int key){ this.key = key; }

    /**
     * Every public constructor calls this and then sets the kind flags.
     */
    private MenuElement(int ic, String ti, String co){
        setIcon(ic);
        setTitle(ti);
        setCounter(co);
    }

    /**
     * Creates a text-only header with icon -1 and isHeader true.
     */
    public MenuElement(String text, String co) {
        this(-1, text, co);
        setHeader(true);
    }

    /**
     * isSubItem true gives a sub-item and false gives a header, never both.
     */
    public MenuElement(String text, String co, boolean isSubItem) {
        this(-1, text, co);
        setHeader(!isSubItem);
        setSubItem(isSubItem);
    }

    /**
     * Creates an icon row with an empty counter, marked as a plain item.
     */
    public MenuElement(int ic, String ti) {
        this(ic, ti, "");
        setItem(true);
    }

    /**
     * isGroup true gives a group and false gives a plain item.
     */
    public MenuElement(int ic, String ti, boolean isGroup) {
        this(ic, ti, "");
        setItem(!isGroup);
        setGroup(isGroup);
    }


    public int getIcon() {
        return icon;
    }

    public void setIcon(int ic) {
        this.icon = ic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String ti) {
        this.title = ti;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String co) {
        this.counter = co;
    }

    public boolean isItem() {
        return isItem;
    }

    public void setItem(boolean it) {
        this.isItem = it;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean gr) {
        this.isGroup = gr;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean he) {
        this.isHeader = he;
    }

    public boolean isSubItem() {
        return isSubItem;
    }

    public void setSubItem(boolean subIt) {
        this.isSubItem = subIt;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean ac) {
        this.isActive = ac;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean di) {
        this.isDisabled = di;
    }

    private static final long serialVersionUID = -5169074849858393423L;

    /**
     * Reads back in exactly the order writeToParcel writes: icon, title, counter, then the six
     * flags stored as 1 for true and 0 for false.
     */
    protected MenuElement(Parcel in) {
        setIcon(in.readInt());
        setTitle(in.readString());
        setCounter(in.readString());
        setItem(in.readInt() == 1);
        setGroup(in.readInt() == 1);
        setHeader(in.readInt() == 1);
        setSubItem(in.readInt() == 1);
        setActive(in.readInt() == 1);
        setDisabled(in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change in order or count here must be mirrored in the Parcel constructor, or values will
     * be read into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getIcon());
        dest.writeString(getTitle());
        dest.writeString(getCounter());
        dest.writeInt(isItem()? 1 : 0);
        dest.writeInt(isGroup()? 1 : 0);
        dest.writeInt(isHeader()? 1 : 0);
        dest.writeInt(isSubItem()? 1 : 0);
        dest.writeInt(isActive()? 1 : 0);
        dest.writeInt(isDisabled()? 1 : 0);
    }

    /**
     * Android uses this to rebuild single MenuElement objects and arrays of them from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MenuElement> CREATOR = new Parcelable.Creator<MenuElement>() {
        @Override
        public MenuElement createFromParcel(Parcel in) {
            return new MenuElement(in);
        }

        @Override
        public MenuElement[] newArray(int size) {
            return new MenuElement[size];
        }
    };
}
