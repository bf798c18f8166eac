/*
 * Shows report folders under the Excel directory as groups, with the plain files inside each
 * folder as children, newest folder first. refreshData rebuilds group_list (the folders) and
 * item_map (folder name to its files) from disk, sorts the folders with FileTimeComparator, and
 * notifies the list. The group and child getters then read those two structures by position.
 * Swiping a group row open reveals a delete action that removes the folder's entries and then the
 * folder. Child rows send taps through ChildOnClickListener to open, share, print or delete a
 * file, and both delete paths call refreshData so positions match the disk again.
 */
package com.quanetia.attendanceassistant.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.FormDownActivity;
import com.quanetia.attendanceassistant.utils.AttenAssiCommonUtil;
import com.quanetia.attendanceassistant.utils.FileUtil;
import com.quanetia.attendanceassistant.utils.TimeUtil;
import com.quanetia.attendanceassistant.view.AppSelectDialog;
import com.quanetia.attendanceassistant.view.SwipeDragLayout;

import java.io.File;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Folders that held at least one entry, in display order; refreshData replaces this list
	 * instead of clearing it.
	 */
	private List<File> group_list = new ArrayList<>();
	/**
	 * Keyed by folder name, not path, so every child lookup goes through
	 * getGroup(position).getName().
	 */
	private HashMap<String, List<File>> item_map = new HashMap<>();

	private Activity mContext;
	private AppSelectDialog mSelectDialog;
	/**
	 * When false, tapping a group row neither expands nor collapses it; changed only through
	 * setCanClick.
	 */
	private boolean mCanClick = true;

	public ExpandableListViewAdapter(Activity context) {
		this.mContext = context;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getGroupCount() {
		return group_list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no map entry or an empty child list reports zero children.
		List<File> childlist = item_map.get(group_list.get(groupPosition)
				.getName());
		if (childlist == null || childlist.size() <= 0) {
			return 0;
		}
		return childlist.size();
	}

	@Override
	public File getGroup(int groupPosition) {
		return group_list.get(groupPosition);
	}

	@Override
	public File getChild(int groupPosition, int childPosition) {
		List<File> childlist = item_map.get(group_list.get(groupPosition)
				.getName());
		// Returns null for a group without children; the delete and click paths check for null
		// before using the file.
		if (childlist == null || childlist.size() <= 0) {
			return null;
		}
		return childlist.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id comes from the folder name, so a folder keeps its id when a refresh moves it to
		// another position.
		return getGroup(groupPosition).getName().hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only the position inside their group.
		return childPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
							 View convertView, final ViewGroup parent) {
		// A holder is built and stored in the tag only for a freshly inflated row; recycled rows
		// reuse the holder in their tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.expendlist_group, null);
			GroupHolder holder = new GroupHolder();
			holder.sdlOperate = (SwipeDragLayout) convertView.findViewById(R.id.sdl_operate);
			holder.txt = (TextView) convertView.findViewById(R.id.txt);
			holder.mTxtPart2 = (TextView) convertView.findViewById(R.id.txt_part2);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		}

		final GroupHolder holder = (GroupHolder) convertView.getTag();

		if (!isExpanded) {
			holder.img.setBackgroundResource(R.drawable.ico_arrow_right);
		} else {
			holder.img.setBackgroundResource(R.drawable.ico_arrow_down);
		}
		String strName = getGroup(groupPosition).getName();
		// Names longer than 16 characters are split: characters 0–9 go to txt, character 10 is
		// dropped, and 11–15 go to mTxtPart2 with "_" turned into ":", so "ab_cd" there shows as
		// "ab:cd".
		if(strName != null && strName.length() > 16){
			holder.txt.setText(strName.substring(0, 10));
			holder.mTxtPart2.setText(strName.substring(11, 16).replace("_", ":"));
		}else{
			holder.txt.setText(getGroup(groupPosition).getName());
			holder.mTxtPart2.setText("");
		}

		// Set again on every bind so that it captures this row's current groupPosition; a delete
		// runs only while the swipe layout is open.
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.sdlOperate.isOpen()) {
					holder.sdlOperate.setClose();
					deleteGroupFile(groupPosition);
				}
			}
		});

		// A tap on the swipe layout toggles the group, using the isExpanded value captured at bind
		// time; parent is cast to ExpandableListView, so the adapter has to be attached to one.
		holder.sdlOperate.addListener(new SwipeDragLayout.SwipeListener() {

			@Override
			public void onUpdate(SwipeDragLayout sdlOperate, float progress) {
			}

			@Override
			public void onStartOpen(SwipeDragLayout sdlOperate) {
			}

			@Override
			public void onStartClose(SwipeDragLayout sdlOperate) {
			}

			@Override
			public void onOpened(SwipeDragLayout sdlOperate) {
			}

			@Override
			public void onClosed(SwipeDragLayout sdlOperate) {
			}

			@Override
			public void onCancel(SwipeDragLayout sdlOperate) {
			}

			@Override
			public void onClick(SwipeDragLayout sdlOperate) {
				if(mCanClick) {
					ExpandableListView view = (ExpandableListView) parent;
					if (isExpanded) {
						view.collapseGroup(groupPosition);
					} else {
						view.expandGroup(groupPosition);
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {

		ItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.expendlist_child, null);
			// The ItemHolder constructor puts itself into the view's tag, which the else branch
			// reads back on reuse.
			holder = new ItemHolder(convertView);
		}else{
			holder = (ItemHolder)convertView.getTag();
		}
		File file = getChild(groupPosition, childPosition);
		holder.mName.setText(file.getName());

		// A single listener serves all five widgets and picks the action by the clicked view's id.
		ChildOnClickListener listener = new ChildOnClickListener(holder, groupPosition, childPosition);

		holder.mName.setOnClickListener(listener);
		holder.mReviewBtn.setOnClickListener(listener);
		holder.mShareBtn.setOnClickListener(listener);
		holder.mPrintBtn.setOnClickListener(listener);
		holder.mDeleteBtn.setOnClickListener(listener);

		return convertView;
	}

	/**
	 * Deletes the folder's direct entries first because File.delete does not remove a directory
	 * that still has entries; the toast reports only the result of deleting the folder itself.
	 */
	private void deleteGroupFile(int groupPosition) {
		File file = getGroup(groupPosition);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null && files[i].exists()) {
					files[i].delete();
				}
			}
		}
		boolean deleted = file.delete();
		ZKTools.toastShow(deleted ? R.string.str_deleteSucceed : R.string.str_deleteFailed);

		// Rebuilds from disk, which drops the deleted folder and shifts the later positions.
		refreshData();
	}

	/**
	 * A missing file does nothing, and any exception is reported as a failed delete without
	 * refreshing.
	 */
	private void deleteFile(int groupPosition,int childPosition) {
		try{
			File file = getChild(groupPosition, childPosition);
			if(file != null && file.exists()) {
				boolean deleted = file.delete();
				ZKTools.toastShow(deleted ? R.string.str_deleteSucceed : R.string.str_deleteFailed);

				refreshData();
			}
		}catch(Exception e){
			ZKTools.toastShow(R.string.str_deleteFailed);
		}
	}

	/**
	 * Scans the Excel directory: top-level plain files are ignored, empty folders are skipped, and
	 * a folder whose entries are all subdirectories is still listed, with an empty child list.
	 */
	public void refreshData() {
		try{
			File fileDir = new File(FileUtil.getFileExcelDir());
			File[] files = fileDir.listFiles();
			// New collections are made before the scan, so a failure partway through never mixes
			// old and new data.
			group_list = new ArrayList<File>();
			item_map = new HashMap<String, List<File>>();
			if (files != null && files.length > 0) {// 此处作遍历,把group＆child的list通过item_map和group_list成对映射在一起
				for (File file : files) {
					if (file.isDirectory()) {
						File[] fileChild = file.listFiles();
						if (fileChild == null || fileChild.length <= 0) {
							continue;
						}
						List<File> child_list = new ArrayList<>();
						for (File fileItem : fileChild) {
							if (fileItem.isFile()) {
								child_list.add(fileItem);
							}
						}

						item_map.put(file.getName(), child_list);
						group_list.add(file);
					}
				}
			}

			// Sorting runs after every folder has been added; each comparison parses the folder
			// names again.
			Collections.sort(group_list, new FileTimeComparator());
			notifyDataSetChanged();
		}catch (Exception e){
			group_list = new ArrayList<>();
			item_map = new HashMap<>();
			notifyDataSetChanged();
		}
	}

	public void setCanClick(boolean mCanClick) {
		this.mCanClick = mCanClick;
	}

	//按从新到旧的顺序排列
	class FileTimeComparator implements Comparator<File> {

		@Override
		public int compare(File o1, File o2) {
			// If either file is null the result is 1. A name that does not parse sorts after every
			// dated one, and equal dates compare as equal.
			if (o1 != null && o2 != null) {
				// Parsing with a ParsePosition returns null instead of throwing when the name does
				// not match, and it reads only a leading match, so text after the date is allowed.
				Date date1 = TimeUtil.DateTimeDetailFormatter.parse(o1.getName(), new ParsePosition(0));
				Date date2 = TimeUtil.DateTimeDetailFormatter.parse(o2.getName(), new ParsePosition(0));
				if (date1 != null && date2 != null) {
					// The arguments are reversed so that later dates come first.
					return date2.compareTo(date1);
				}
				// One unparsed name gives 1 - 0 = 1, which puts it later; two unparsed names give
				// 1 - 1 = 0.
				return (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
			}

			return 1;
		}

	}

	class GroupHolder {
		SwipeDragLayout sdlOperate;
		TextView txt;
		TextView mTxtPart2;
		TextView tvDelete;
		ImageView img;
	}

	/**
	 * Caches the child row's views; the constructor stores the holder in the row's tag.
	 */
	class ItemHolder {
		private SwipeDragLayout mLayout;
		public TextView mName;
		public ImageView mReviewBtn;
		public ImageView mPrintBtn;
		public ImageView mShareBtn;
		public TextView mDeleteBtn;

		public ItemHolder(View view) {
			mLayout = (SwipeDragLayout) view.findViewById(R.id.sdl_report_view);
			mName = (TextView) view.findViewById(R.id.report_name);
			mReviewBtn = (ImageView) view.findViewById(R.id.report_review);
			mPrintBtn = (ImageView) view.findViewById(R.id.report_print);
			mShareBtn = (ImageView) view.findViewById(R.id.report_share);
			mDeleteBtn = (TextView) view.findViewById(R.id.report_delete);
			view.setTag(this);
		}
	}

	/**
	 * Carries the positions and holder captured when the row was bound, so a click acts on the
	 * file shown at that time.
	 */
	private class ChildOnClickListener implements View.OnClickListener{
		ItemHolder itemHolder;
		int groupPosition;
		int childPosition;

		public ChildOnClickListener(int groupPosition,int childPosition){

			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		public ChildOnClickListener(ItemHolder itemHolder,int groupPosition,int childPosition){
			this.itemHolder = itemHolder;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()){
				case R.id.report_name:
					File file = getChild(groupPosition, childPosition);
					if (file != null && file.exists()) {
						// The dialog is created once and reused, refreshed with each tapped file's
						// absolute path before it is shown.
						if(mSelectDialog == null) {
							mSelectDialog = new AppSelectDialog(mContext);
						}
						mSelectDialog.refreshDialog(file.getAbsolutePath(), true);
						mSelectDialog.show();
					}
					break;
				case R.id.report_share:
					// Sharing works only when the hosting activity is FormDownActivity; otherwise
					// the tap does nothing.
					if(mContext instanceof FormDownActivity) {
						File fileShare = getChild(groupPosition, childPosition);
						((FormDownActivity)mContext).sendEmail(fileShare);
					}
					break;
				case R.id.report_print:
					File filePrint = getChild(groupPosition, childPosition);
					if (filePrint != null && filePrint.exists()) {
						// The print action hands the file to AttenAssiCommonUtil.shareExcel.
						AttenAssiCommonUtil.shareExcel(mContext, filePrint);
					}

					break;
				case R.id.report_delete:
					// Deletes only while the row's swipe layout is open, closing it with animation
					// first.
					if (itemHolder.mLayout.isOpen()) {
						itemHolder.mLayout.smoothClose(true);
						deleteFile(groupPosition ,childPosition);
					}
					break;
				case R.id.sdl_report_view:
					break;
			}
		}
	}

}
