package de.zentedor.tools.ui.wheel;

import android.content.Context;

import app.util.MathUtils;
import app.ui.form.FormSection;

import de.zentedor.tools.ui.WheelView;

/**
 * The Class InfinitePagerAdapter.
 */
public final class InfinitePagerAdapter extends WheelStringAdapter {

	/** The source. */
	private FormSection source;
	
	/** The real count. */
	private int realCount;

	/**
	 * Wraps a position into the range of real items.
	 *
	 * @param position the position
	 * @return the wrapped position
	 */
	private final int wrapPosition(final int position) {
		return MathUtils.safeModulo( position, realCount );
	}

	/**
	 * Inits the source and the wheel position.
	 *
	 * @param context the context
	 * @param wheel the wheel
	 */
	private final void init( final Context context, final WheelView wheel ) {
		source.initItems( context );
		source.setChangeListener( this );
		updateCount();
		int center = source.getOffset();
		// With 10 items, 1073741823 mod 10 is 3, so 1073741820 is added. An offset of 2 lands on
		// 1073741822, which wraps back to item 2.
		if( source.isFixed() ) {
			// middle of the cyclic range, aligned to a multiple of the item count
			center += ( 1073741823 - MathUtils.safeModulo( 1073741823, realCount ) );
		}
		wheel.setCurrentItem( center );
	}

	/**
	 * Instantiates a new infinite pager adapter.
	 *
	 * @param context the context
	 * @param wheel the wheel
	 * @param pagerListener the pager listener
	 * @param source the source
	 */
	public InfinitePagerAdapter( final Context context, final WheelView wheel, final ItemSelectedListener pagerListener, 
			final FormSection source ) {
		
		super( context, wheel, pagerListener, null, -1 );
		this.source = source;
		init( context, wheel );
	}

	@Override
	public final int getCount() {
		// A fixed source reports Integer.MAX_VALUE positions, so the wheel can scroll far both
		// ways from the centre.
		return ( source != null ? ( source.isFixed() ? Integer.MAX_VALUE : realCount ) : 0 );
	}

	@Override
	public final CharSequence getItemText(int index) {
		index = wrapPosition( index );
		return source.findItem(index).describe(context, index);
	}

	/**
	 * Update count.
	 */
	public final void updateCount() {
		// Must run again after the source's size changes, or positions keep wrapping by the old
		// count.
		realCount = source.getTotalSize();
	}
}
