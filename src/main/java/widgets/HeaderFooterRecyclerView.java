/*
 * Shows a list with fixed header views above and footer views below the items of another adapter.
 * The view installs a RecycleAdapterHeaderFooter as its real adapter: the first setAdapter or
 * header/footer change creates it, and later setAdapter calls only swap the inner adapter inside
 * it. The wrapper lays out positions as headers, then inner items, then footers, and it relays the
 * inner adapter's change events with positions moved past the headers. The nested
 * GridLayoutManager reads view types through that wrapper so header and footer rows span the full
 * grid width.
 */
package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brirenex.cavagrande.adapters.CavagrandeAdapter;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterRecyclerView extends RecyclerView{

    /**
     * View types for header and footer rows, generated once when the class loads; an inner adapter
     * type equal to either value would be given a HeaderFooterViewHolder by onCreateViewHolder.
     */
    public static int HEADER_TYPE = Utils.generateViewId();
    public static int FOOTER_TYPE = Utils.generateViewId();

    public HeaderFooterRecyclerView(Context context) {
        super(context);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Once a wrapper is installed it stays, so headers and footers survive a change of inner
     * adapter, and a null argument only drops the inner adapter; a full refresh follows because
     * every inner position may have changed.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if(getAdapter() != null){
            ((RecycleAdapterHeaderFooter)getAdapter()).setAdapter(adapter);
            getAdapter().notifyDataSetChanged();
        }else {
            // The first call wraps the argument, even when it is null, so a wrapper always exists
            // afterwards.
            super.setAdapter(new RecycleAdapterHeaderFooter(adapter));
        }
    }

    /**
     * With 2 headers, layout positions 0 and 1 are headers and position 2 is the first inner item.
     */
    public boolean isHeader(View v){
        if(!(getAdapter() instanceof RecycleAdapterHeaderFooter))
            return false;
        int position = getLayoutManager().getPosition(v);
        int headers = ((RecycleAdapterHeaderFooter)getAdapter()).getHeaders().size();
        return headers > 0 && position < headers;
    }

    /**
     * With 2 headers, 5 inner items and 3 footers the count is 10, so positions 7 to 9 are
     * footers.
     */
    public boolean isFooter(View v){
        if(!(getAdapter() instanceof RecycleAdapterHeaderFooter))
            return false;
        int position = getLayoutManager().getPosition(v);
        RecycleAdapterHeaderFooter adapter = (RecycleAdapterHeaderFooter) getAdapter();
        int footers = adapter.getFooters().size();
        return footers > 0 && position >= adapter.getItemCount() - footers;
    }

    /**
     * Returns the wrapper's own list rather than a copy, so editing it directly skips the insert
     * and remove notifications; without a wrapper the result is a new empty list.
     */
    public List<View> getHeaders(){
        if(!(getAdapter() instanceof RecycleAdapterHeaderFooter))
            return new ArrayList<>();
        return ((RecycleAdapterHeaderFooter)getAdapter()).getHeaders();
    }

    public List<View> getFooter(){
        if(!(getAdapter() instanceof RecycleAdapterHeaderFooter))
            return new ArrayList<>();
        return ((RecycleAdapterHeaderFooter)getAdapter()).getFooters();
    }

    /**
     * Index 0 puts each new header above those already added, and each new footer directly below
     * the inner items, ahead of earlier footers.
     */
    public void addHeader(View v){
        addHeader(v, 0);
    }

    public void addFooter(View v){
        addFooter(v, 0);
    }

    /**
     * Creates an empty wrapper when none exists so headers can be added before any adapter is set;
     * a later setAdapter then keeps them.
     */
    public void addHeader(View v, int index){
        Adapter adapter = getAdapter();
        if(adapter == null){
            adapter = new RecycleAdapterHeaderFooter(null);
            super.setAdapter(adapter);
        }
        ((RecycleAdapterHeaderFooter)adapter).addHeader(v, index);
    }

    public void addFooter(View v, int index){
        Adapter adapter = getAdapter();
        if(adapter == null){
            adapter = new RecycleAdapterHeaderFooter(null);
            super.setAdapter(adapter);
        }
        ((RecycleAdapterHeaderFooter)adapter).addFooter(v, index);
    }

    /**
     * Also installs an empty wrapper when there is none; the view is then not found and nothing is
     * notified.
     */
    public void removeHeader(View v){
        Adapter adapter = getAdapter();
        if(adapter == null){
            adapter = new RecycleAdapterHeaderFooter(null);
            super.setAdapter(adapter);
        }
        ((RecycleAdapterHeaderFooter)adapter).removeHeader(v);
    }

    public void removeFooter(View v){
        Adapter adapter = getAdapter();
        if(adapter == null){
            adapter = new RecycleAdapterHeaderFooter(null);
            super.setAdapter(adapter);
        }
        ((RecycleAdapterHeaderFooter)adapter).removeFooter(v);
    }

    public static class RecycleAdapterHeaderFooter extends Adapter<RecyclerView.ViewHolder> implements CavagrandeAdapter {

        /**
         * mObservers records every observer registered on this wrapper so that setAdapter can move
         * them to a new inner adapter; mRecyclerView is the list last attached, used to attach a
         * later inner adapter.
         */
        Adapter adapter;
        ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();
        RecyclerView mRecyclerView;

        private List<View> headers, footers;

        public RecycleAdapterHeaderFooter(Adapter adapter){
            headers = new ArrayList<>();
            footers = new ArrayList<>();
            this.adapter = adapter;
        }

        /**
         * The observer is registered on the base adapter so the wrapper's own header and footer
         * notifications reach it, and through a shifting proxy on the inner adapter so inner
         * changes arrive at wrapper positions.
         */
        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
            if(!mObservers.contains(observer))
                mObservers.add(observer);
            if(adapter != null)
                adapter.registerAdapterDataObserver(new HeaderShiftObserver(observer));
        }

        /**
         * A fresh proxy removes the one added at registration because proxies compare equal by the
         * observer they wrap.
         */
        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            mObservers.remove(observer);
            if(adapter != null)
                adapter.unregisterAdapterDataObserver(new HeaderShiftObserver(observer));
        }

        /**
         * Hands the inner adapter's changes on to an observer of this wrapper, with the inner
         * positions moved past the headers. It equals any other one wrapping the same observer, so
         * a new one unregisters it.
         */
        class HeaderShiftObserver extends AdapterDataObserver {
            final AdapterDataObserver observer;

            HeaderShiftObserver(AdapterDataObserver observer){
                this.observer = observer;
            }

            /**
             * A full change carries no positions, so it passes through unshifted.
             */
            @Override
            public void onChanged() {
                observer.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // With 3 headers, an inner change at position 0 for 2 items reaches the observer
                // as positions 3 and 4.
                observer.onItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                observer.onItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                observer.onItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                observer.onItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Both ends of a move are shifted by the same header count, so the distance moved
                // is kept.
                observer.onItemRangeMoved(fromPosition + headers.size(), toPosition + headers.size(), itemCount);
            }

            @Override
            public boolean equals(Object o) {
                // Compares the wrapped observers by identity, matching how each observer is
                // registered.
                return o instanceof HeaderShiftObserver && ((HeaderShiftObserver) o).observer == observer;
            }

            @Override
            public int hashCode() {
                // Kept consistent with equals, so two proxies for the same observer hash alike.
                return observer.hashCode();
            }
        }

        /**
         * Forwards attachment so the inner adapter sees the list as if set directly, and records
         * the list for an inner adapter set later.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if(adapter != null)
                adapter.onAttachedToRecyclerView(recyclerView);
            mRecyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            if(adapter != null)
                adapter.onDetachedFromRecyclerView(recyclerView);
        }

        /**
         * Filtering is not done by the wrapper: these methods do nothing and filterMatch rejects
         * every item.
         */
        @Override
        public void setOnFilterListener(OptimizedAdapter.OnFilterListener listener) {}
        public void addUnfiltered(Object item){}

        @Override
        public void clear() {
            // Only an inner adapter implementing CavagrandeAdapter is cleared; header and footer
            // views are left in place.
            if(adapter instanceof CavagrandeAdapter)
                ((CavagrandeAdapter) adapter).clear();
        }

        @Override
        public void clearUnfiltered() {
            clear();
        }

        @Override
        public void reanimate() {
            if(adapter instanceof CavagrandeAdapter)
                ((CavagrandeAdapter) adapter).reanimate();
        }

        @Override
        public boolean filterMatch(CharSequence query, Object item) { return false; }

        @Override
        public void doFilter(String query) {}

        /**
         * The old inner adapter loses every known observer and is detached from the RecyclerView,
         * whether it is replaced by null or by another adapter. A new adapter gets all observers
         * and is told about the RecyclerView it is already attached to.
         */
        public void setAdapter(Adapter adapter){
            if(adapter == null){
                if(this.adapter != null){
                    for(AdapterDataObserver observer : mObservers){
                        this.adapter.unregisterAdapterDataObserver(new HeaderShiftObserver(observer));
                    }
                    if(mRecyclerView != null)
                        this.adapter.onDetachedFromRecyclerView(mRecyclerView);
                }
                this.adapter = null;
                return;
            }
            // Calling with null first removes the observers from the old adapter and detaches it,
            // so no observer is left registered on two inner adapters.
            setAdapter(null);
            this.adapter = adapter;
            for(AdapterDataObserver observer : mObservers){
                adapter.registerAdapterDataObserver(new HeaderShiftObserver(observer));
            }
            if(mRecyclerView != null)
                adapter.onAttachedToRecyclerView(mRecyclerView);
        }

        public Adapter getWrappedAdapter(){
            return adapter;
        }

        /**
         * Zero with no inner adapter, so headers and footers then sit next to each other.
         */
        public int getInnerItemsCount(){
            return adapter != null ? adapter.getItemCount() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both types use the same empty frame holder; the actual header or footer view is put
            // into it at bind time.
            if(viewType == HEADER_TYPE)
                return new HeaderFooterViewHolder(parent);
            else if(viewType == FOOTER_TYPE)
                return new HeaderFooterViewHolder(parent);
            return adapter.onCreateViewHolder(parent, viewType);
        }

        /**
         * With 2 headers, 5 inner items and 1 footer, position 1 binds header 1, position 4 binds
         * inner item 2 and position 7 binds footer 0.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(position < headers.size()){
                // A header view can still sit in another holder's frame after recycling, and
                // addView refuses a view that already has a parent, so it is taken out first.
                View v = headers.get(position);
                //if already attached to parent, detach
                if(v.getParent() != null)
                    ((ViewGroup)v.getParent()).removeView(v);
                ((HeaderFooterViewHolder)holder).setView(v);
            }else if(position < headers.size() + getInnerItemsCount()){
                // The inner adapter receives its own positions, starting at 0 after the headers.
                adapter.onBindViewHolder(holder, position - headers.size());
            }else{
                View v = footers.get(position - headers.size() - getInnerItemsCount());
                if(v.getParent() != null)
                    ((ViewGroup)v.getParent()).removeView(v);
                ((HeaderFooterViewHolder)holder).setView(v);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Inner view types are returned unchanged; only rows outside the inner range get the
            // header or footer type.
            if(position < headers.size())
                return HEADER_TYPE;
            else if(position < headers.size() + getInnerItemsCount())
                return adapter.getItemViewType(position - headers.size());
            else
                return FOOTER_TYPE;
        }

        @Override
        public int getItemCount() {
            return headers.size()+ footers.size()+ (adapter ==null?0: getInnerItemsCount());
        }

        public List<View> getHeaders(){
            return headers;
        }

        public List<View> getFooters(){
            return footers;
        }

        /**
         * Headers come first, so the list index is also the adapter position to notify.
         */
        public void addHeader(View v, int index){
            headers.add(index, v);
            notifyItemInserted(index);
        }

        public void addFooter(View v, int index){
            footers.add(index, v);
            // With 2 headers and 5 inner items, a footer added at index 0 is announced as position
            // 7.
            notifyItemInserted(headers.size() + getInnerItemsCount() + index);
        }

        public void addHeader(View v){
            addHeader(v, 0);
        }

        public void addFooter(View v){
            addFooter(v, 0);
        }

        public void setHeader(View v, int index){
            // Replaces an existing entry, so index must already exist in the list; only that one
            // row is rebound.
            headers.set(index, v);
            notifyItemChanged(index);
        }

        public void setFooter(View v, int index){
            footers.set(index, v);
            notifyItemChanged(headers.size() + getInnerItemsCount() + index);
        }

        public void removeHeader(View v){
            // The index is taken before removal because it is needed for the notification; a view
            // not in the list gives -1, remove returns false, and nothing is notified.
            int index = headers.indexOf(v);
            if(headers.remove(v))
                notifyItemRemoved(index);
        }

        public void removeFooter(View v){
            int index = footers.indexOf(v);
            if(footers.remove(v))
                notifyItemRemoved(headers.size() + getInnerItemsCount() + index);
        }

        /**
         * Holds each header or footer inside its own FrameLayout, which is the row view the list
         * recycles.
         */
        public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
            FrameLayout root;
            public HeaderFooterViewHolder(ViewGroup parent) {
                super(new FrameLayout(parent.getContext()));
                root = (FrameLayout) itemView;
                root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            public void setView(View v){
                // Empties the frame so a recycled holder shows only the view being bound now.
                root.removeAllViews();
                // A view made in code without layout params wraps its content; addView would
                // otherwise give it the frame's default, which fills the whole list.
                if(v.getLayoutParams() == null)
                    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                root.addView(v);
                // The frame copies the header's own width and height so the row sizes like the
                // header view.
                root.setLayoutParams(new ViewGroup.LayoutParams(v.getLayoutParams().width, v.getLayoutParams().height));
            }
        }
    }

    /**
     * Grid manager that gives header and footer rows the full span count and leaves other rows to
     * a span lookup the caller may supply.
     */
    public static class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {

        public GridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
            init();
        }

        public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init();
        }

        public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
            init();
        }

        /**
         * The installed lookup, which stays in place; a caller's lookup is stored inside it.
         */
        HeaderFooterSpanSizeLookup mHeaderFooterSpanSize;

        /**
         * The adapter the list uses, which for HeaderFooterRecyclerView is the wrapper, kept so
         * the lookup can ask for view types.
         */
        RecyclerView.Adapter adapter;

        private void init(){
            // Installed through super because this class's own setSpanSizeLookup only replaces the
            // wrapped lookup.
            super.setSpanSizeLookup(mHeaderFooterSpanSize = new HeaderFooterSpanSizeLookup(this));
            // The default lookup gives every item one span until the caller sets another.
            mHeaderFooterSpanSize.setWrappedSpanSize(new DefaultSpanSizeLookup());
        }

        /**
         * The caller's lookup becomes the wrapped one, and it receives wrapper positions that
         * include headers.
         */
        @Override
        public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
            mHeaderFooterSpanSize.setWrappedSpanSize(spanSizeLookup);
        }

        @Override
        public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
            super.onAdapterChanged(oldAdapter, newAdapter);
            // Records the new adapter so span sizes follow an adapter change.
            this.adapter = newAdapter;
        }

        /**
         * Also takes the adapter the list already had when this manager was set.
         */
        @Override
        public void onAttachedToWindow(RecyclerView view) {
            super.onAttachedToWindow(view);
            this.adapter = view.getAdapter();
        }

        /**
         * Sizes header and footer rows from the view type and passes every other position to the
         * wrapped lookup.
         */
        public static class HeaderFooterSpanSizeLookup extends androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup {

            private androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup wrappedSpanSize;
            GridLayoutManager mGlm;

            public HeaderFooterSpanSizeLookup(GridLayoutManager glm){
                mGlm = glm;
            }

            @Override
            public int getSpanSize(int position) {
                // Positions here include headers and footers, because the adapter recorded in
                // onAdapterChanged or onAttachedToWindow is the wrapper installed by
                // HeaderFooterRecyclerView.
                int type = mGlm.adapter.getItemViewType(position);
                // headers and footers take the full row
                if (type == HEADER_TYPE || type == FOOTER_TYPE) {
                    // The full span count fills the row, so grid items never share a row with a
                    // header or footer.
                    return mGlm.getSpanCount();
                }

                // The position is passed on unshifted, so the wrapped lookup must count headers
                // itself.
                return wrappedSpanSize.getSpanSize(position);
            }

            /**
             * Counted from this lookup's own span sizes, so a full-width header or footer starts
             * a new row.
             */
            @Override
            public int getSpanIndex(int position, int spanCount) {
                return super.getSpanIndex(position, spanCount);
            }

            /**
             * Cache settings go only to the wrapped lookup, and isSpanIndexCacheEnabled reports
             * that lookup's setting.
             */
            @Override
            public void setSpanIndexCacheEnabled(boolean cacheSpanIndices) {
                wrappedSpanSize.setSpanIndexCacheEnabled(cacheSpanIndices);
            }

            @Override
            public void invalidateSpanIndexCache() {
                wrappedSpanSize.invalidateSpanIndexCache();
            }

            @Override
            public boolean isSpanIndexCacheEnabled() {
                return wrappedSpanSize.isSpanIndexCacheEnabled();
            }

            /**
             * Row numbers come from the base calculation over this lookup's span sizes, so each
             * full-width row counts as one group.
             */
            @Override
            public int getSpanGroupIndex(int adapterPosition, int spanCount) {
                return super.getSpanGroupIndex(adapterPosition, spanCount);
            }

            /**
             * Called by init with the default lookup and by setSpanSizeLookup with the caller's.
             */
            public void setWrappedSpanSize(androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup wrappedSpanSize) {
                this.wrappedSpanSize = wrappedSpanSize;
            }
        }

    }

}
