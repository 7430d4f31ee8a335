/*
 * Describes one tab: its display name, the fragment class to build and that fragment's arguments,
 * plus the live fragment once built. The parcel form writes name, class and Bundle in that order,
 * and the Parcel constructor reads them back in the same order.
 */
package com.brirenex.cavagrande.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class TabElement implements Parcelable, Serializable{
    public TabElement(String name, Class<?> fragmentClass, Bundle args) {
        this.name = name;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }

    public TabElement(Parcel in){
        name = in.readString();
        // The class is sent as Serializable; this read must stay in step with the write order in
        // writeToParcel.
        fragmentClass = ( Class<?> ) in.readSerializable();
        args = in.readBundle();
    }

    /**
     * Only set at runtime and never written to the parcel, so a restored element starts without a
     * fragment until one is found by tag or built again.
     */
    public Fragment instantiated;
    public String name;
    public Class<?> fragmentClass;
    public Bundle args;

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeSerializable(fragmentClass);

        dest.writeBundle(args);
    }

    public static final Parcelable.Creator<TabElement> CREATOR = new Parcelable.Creator<TabElement>() {

        public TabElement createFromParcel(Parcel in) {
            return new TabElement( in );
        }

        public TabElement[] newArray(int size) {
            return new TabElement[size];
        }
    };

}
