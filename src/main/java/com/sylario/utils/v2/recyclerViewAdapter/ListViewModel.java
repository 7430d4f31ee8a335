/*
 * Model for a list screen: subclasses supply item streams, and clicked items go out through
 * observeItemClick.
 */
package com.sylario.utils.v2.recyclerViewAdapter;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public abstract class ListViewModel<T> {

  /**
   * A BehaviorSubject hands the latest clicked item to each new subscriber.
   */
  private Subject<T, T> itemClickObservable = BehaviorSubject.create();

  public abstract Observable<List<T>> getItemList();

  public Observable<T> observeItemClick() {
    return itemClickObservable.asObservable();
  }

  public abstract Observable<T> getItems();

  /**
   * Receives raw clicks; this default ignores them.
   */
  public void onNextClicked(ItemClick itemClick) {

  }

  public void onNextClicked(T item) {
    itemClickObservable.onNext(item);
  }
}
