/*
 * Shows the user's animations in a vertical list, loads them on resume and on pull-to-refresh, and
 * deletes them on the server through per-row loaders, reloading the list after each successful
 * delete. Touches on the list go to a gesture detector: a tap opens the item through the host, or
 * toggles its selection while an action mode is active, and a long press starts that mode through
 * the host. Swiping a row either way asks for confirmation before deleting it, and the mode's
 * delete item deletes every selected row. The host context must implement PaintListListener.
 */
package com.taltazo.tittle.android.paint;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.animation.EmojiAnimationResponse;
import com.taltazo.tittle.android.animation.GetEmojiAnimationLoader;
import com.taltazo.tittle.support.utils.BaseSqlFragment;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.view.recyclerview.ItemOffsetDecoration;

import java.util.List;

public class PaintListFragment extends BaseSqlFragment implements
		LoaderManager.LoaderCallbacks<EmojiAnimationResponse>,
		ActionMode.Callback {
	public static final String TAG = PaintListFragment.class.getSimpleName();

	/**
	 * Host set in onAttach and cleared in onDetach; taps and long presses call it, so they rely on
	 * the fragment being attached.
	 */
	private PaintListListener mListener;

	/**
	 * Non-null only from a long press until onDestroyActionMode; while set, taps select rows
	 * instead of opening them.
	 */
	private ActionMode mActionMode;

	/**
	 * Created once in onCreate, so the same adapter and its data are reattached when the view is
	 * rebuilt in onViewCreated.
	 */
	private PaintListAdapter mPaintAdapter;
	private GestureDetectorCompat mGestureDetector;

	@BindView(R.id.simple_recycler_list)
	RecyclerView vListUserPaint;
	@BindView(R.id.simple_recycler_refresh)
	SwipeRefreshLayout vSwipeRefreshLayout;

	public static PaintListFragment newInstance() {
		return new PaintListFragment();
	}

	public PaintListFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mPaintAdapter = new PaintListAdapter();
	}

	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater,
			@Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_simple_recycler_refresh_list, container,
				false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(final View view,
			@Nullable final Bundle savedInstanceState) {

		vListUserPaint.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));
		vListUserPaint.setAdapter(mPaintAdapter);
		vListUserPaint.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.timer_card_padding));
		// Whether the list intercepts a touch is left to the gesture detector; it is assigned just
		// below, before any touch can reach this listener.
		vListUserPaint.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				return mGestureDetector.onTouchEvent(e);
			}
		});

		mGestureDetector = new GestureDetectorCompat(getContext(), new PaintListGestureListener());

		// Drag directions are 0 and swipe directions are left and right, so rows can only be
		// swiped, never reordered.
		ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
				new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
					@Override
					public boolean onMove(RecyclerView recyclerView,
										  RecyclerView.ViewHolder viewHolder,
										  RecyclerView.ViewHolder target) {
						return false;
					}

					@Override
					public void onSwiped(RecyclerView.ViewHolder viewHolder,
										 int swipeDir) {
						// The swiped row is not taken out of the adapter here; it stays until the
						// dialog either reloads the list after a delete or rebinds it on cancel.
						showDeleteDialog(viewHolder.getAdapterPosition());
					}
				};

		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
		itemTouchHelper.attachToRecyclerView(vListUserPaint);

		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getPaintAnimationList();
			}
		});
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// A host without PaintListListener fails at attach time with a message naming it, not
		// later on the first tap.
		try {
			mListener = (PaintListListener) context;
		} catch (final ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement PaintListListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * The position is read when the swipe happens and is reused when the user confirms.
	 */
	private void showDeleteDialog(final int position) {
		new AlertDialog.Builder(getContext())
				.setMessage(R.string.paint_delete_dialog_message)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i) {
						callRemoveApi(position);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i) {
						// Rebinding every row brings the swiped-away row back into view, since
						// nothing was removed.
						mPaintAdapter.notifyDataSetChanged();
					}
				})
				.create().show();
	}

	/**
	 * The loader id is offset by the row position, and the loader reads the animation id at that
	 * position when it is created.
	 */
	private void callRemoveApi(final int position) {
		// Each row's delete has its own loader id from 20 up, apart from id 3 used for loading the
		// list, so deleting several rows does not replace one request with the next.
		getLoaderManager().restartLoader(LoaderIds.REMOVE_PAINT + position, null,
				new LoaderManager.LoaderCallbacks<RemovePaintResponse>() {
					@Override
					public Loader<RemovePaintResponse> onCreateLoader(final int id, final Bundle args) {
						return new RemoveAnimationLoader(getContext(), mPaintAdapter.getItem(position).getId());
					}

					@Override
					public void onLoadFinished(final Loader<RemovePaintResponse> loader, final RemovePaintResponse data) {
						// Destroying the finished loader frees its id for a later delete of the
						// same row and stops the result being delivered again.
						getLoaderManager().destroyLoader(loader.getId());
						// Only a reply with isDeleted true counts; a null reply or any other reply
						// shows a failure dialog and leaves the list as it is.
						if (data != null && data.isDeleted()) {
							getPaintAnimationList();
						} else {
							new AlertDialog.Builder(getContext())
									.setMessage(R.string.paint_delete_failed)
									.setPositiveButton(android.R.string.ok, null)
									.create().show();
						}
					}

					@Override
					public void onLoaderReset(final Loader<RemovePaintResponse> loader) {
						// do nothing
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so changes made elsewhere show when the user
		// returns.
		getPaintAnimationList();
	}

	/**
	 * The refresh spinner is shown first; restarting the loader discards any earlier result so a
	 * fresh load always runs.
	 */
	private void getPaintAnimationList() {
		vSwipeRefreshLayout.setRefreshing(true);
		getLoaderManager().restartLoader(LoaderIds.GET_EMOJI_ANIMATION, Bundle.EMPTY, this);
	}

	@Override
	public Loader<EmojiAnimationResponse> onCreateLoader(final int id,
			final Bundle args) {
		return new GetEmojiAnimationLoader(getContext(), getHelper(), 0);
	}

	@Override
	public void onLoadFinished(final Loader<EmojiAnimationResponse> loader,
			final EmojiAnimationResponse data) {
		// The spinner stops even when the load gives null, and in that case the list keeps its old
		// contents.
		vSwipeRefreshLayout.setRefreshing(false);
		if (data != null) {
			mPaintAdapter.setPaintList(data.getAnimations());
		}
	}

	@Override
	public void onLoaderReset(final Loader<EmojiAnimationResponse> loader) {
		// do nothing
	}

	private void toggleListSelection(final int idx) {
		mPaintAdapter.toggleSelection(idx);

		// The title shows the new selected count, e.g. 1 right after a long press and 2 once a
		// second row is tapped.
		final String title = getString(R.string.paint_list_selected_count,
				mPaintAdapter.getSelectedItemCount());
		mActionMode.setTitle(title);
	}

	@Override
	public boolean onCreateActionMode(final ActionMode actionMode,
			final Menu menu) {
		actionMode.getMenuInflater().inflate(R.menu.menu_paint_delete, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode actionMode,
			final Menu menu) {
		// False reports that the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(final ActionMode actionMode,
			final MenuItem menuItem) {
		boolean isHandled = false;
		switch (menuItem.getItemId()) {
		case R.id.action_paint_delete:
			final List<Integer> selectedItemPositions = mPaintAdapter
					.getSelectedItems();

			// Positions are taken from the end of the selection list backwards.
			for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
				final int currPos = selectedItemPositions.get(i);
				// Each selected position starts its own delete request.
				callRemoveApi(currPos);
			}
			// Finishing the mode calls onDestroyActionMode, which clears the selections.
			mActionMode.finish();
			isHandled = true;
			break;
		default:
			// Any other item also ends the mode but reports it as not handled.
			mActionMode.finish();
			isHandled = false;
			break;
		}
		return isHandled;
	}

	@Override
	public void onDestroyActionMode(final ActionMode actionMode) {
		// Clearing the mode makes later taps open items again.
		mActionMode = null;
		mPaintAdapter.clearSelections();
	}

	private void onItemClick(final View view) {
		final int idx = vListUserPaint.getChildAdapterPosition(view);

		if (mActionMode != null) {
			toggleListSelection(idx);
		} else {
			mListener.onItemClicked(mPaintAdapter.getItem(idx));
		}
	}

	/**
	 * Decides what a tap or long press does from the row under the touch point.
	 */
	private class PaintListGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			final View view = vListUserPaint.findChildViewUnder(e.getX(),
					e.getY());
			// A tap on the list's empty space hits no row and does nothing.
			if (view != null) {
				onItemClick(view);
			}

			// The result of super is returned, so a confirmed tap is not reported as consumed.
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public void onLongPress(final MotionEvent e) {
			final View view = vListUserPaint.findChildViewUnder(e.getX(),
					e.getY());
			// A long press during an active mode is ignored, so the mode is never started twice,
			// and so is one on the list's empty space.
			if (mActionMode != null || view == null) {
				return;
			}

			// This fragment becomes the mode's callback, and the pressed row is selected at once.
			mActionMode = mListener.startActionMode(PaintListFragment.this);
			final int idx = vListUserPaint.getChildAdapterPosition(view);
			toggleListSelection(idx);

			super.onLongPress(e);
		}
	}
}
