/*
 * Shows a paged grid of music categories under a horizontal tag strip, filled either from a cached
 * server reply or from a signed network request. checkAndLoad starts loading only once the view
 * exists and the fragment is visible, and uses the cache only when its stored version equals
 * MusicConfig.musicCategoryVersion and no later page has been fetched. loadCategories runs the
 * request on a background thread and posts the reply to handler, which parses it on the main
 * thread and replaces the grid when requestMode is 0 or appends when it is 1. page, nextStartId
 * and requestMode are shared by the refresh, load-more and reload paths and are set before each
 * loadCategories call.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.SettingsUtil;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.MaterialMusicAllTagActivity;
import com.obsavel.videoeditor.adapter.MusicCategoryAdapter;
import com.obsavel.videoeditor.adapter.MusicTagAdapter;
import com.obsavel.videoeditor.store.MaterialCacheStore;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;
import com.obsavel.videoeditor.gsonentity.MaterialMusicCategoryResult;
import com.obsavel.videoeditor.gsonentity.MusicTag;
import com.obsavel.videoeditor.network.ApiSigner;
import com.obsavel.videoeditor.network.MusicConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.tool.ToastHelper;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.util.superlistviewandgridview.RefreshLoadListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MaterialMusicCategoryFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,RefreshLoadListener {
	private MusicCategoryAdapter categoryAdapter;
	/**
	 * Both this and visibleToUser must be true before checkAndLoad does anything; either can
	 * become true first.
	 */
	private boolean viewCreated = false;
	private boolean visibleToUser = false;

	private SuperHeaderGridview gridView;
	/**
	 * 1-based count of pages requested; the handler steps it back when a load-more reply fails, so
	 * the next scroll retries the same page.
	 */
	private int page = 1;
	private int pageSize = 50;
	private int requestMode; // 0: reload, 1: load more
	private View emptyView;
	private Button reloadButton;
	private Activity activity;
	private Context context;
	/**
	 * Last reply string, written by the background thread or copied from the cache by
	 * checkAndLoad.
	 */
	private String requestData;
	/**
	 * startId sent with each request; it changes only when the server returns a positive
	 * nextStartId and is reset to 0 for a full reload.
	 */
	private int nextStartId;
	private android.app.Dialog loadingDialog;
	private int type;
	private boolean pushOpen;
	private MaterialCacheStore cacheStore;
	private MusicTagAdapter tagAdapter;
	private View tagHeader;
	private int showAddIcon;

	/**
	 * Created on the thread that builds the fragment, so replies from the worker thread are
	 * processed on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				dismiss();
				String value = msg.getData().getString("request_data");
				// A null or empty reply counts as failure; the empty view and toast appear only
				// when nothing is on screen yet, so a failed load-more keeps the existing list.
				if (value == null || value.equals("")) {
					if (requestMode == 1) {
						page--;
					}
					if (categoryAdapter==null||categoryAdapter.getCount() == 0) {
						ToastHelper.showStringRes(R.string.network_bad);
						emptyView.setVisibility(View.VISIBLE);
					}
					return;
				}
				emptyView.setVisibility(View.GONE);
				try {
					JSONObject returnJsonObject = new JSONObject(value);
					// getInt throws when the key is absent, which lands in the catch below and
					// rolls back page like any other failure.
					int tempNextId = returnJsonObject.getInt("nextStartId");
					if (tempNextId > 0) {
						nextStartId = tempNextId;
					}
					int retCode = returnJsonObject.getInt("retCode");
					// Only retCode 1 is treated as success; any other code shows the network
					// toast.
					if (retCode == 1) {
						Gson gson = new Gson();
						MaterialMusicCategoryResult result = gson.fromJson(
								value, MaterialMusicCategoryResult.class);
						List<MaterialCategory> categories = result
								.getMusicTypelist();
						for (int i=0;i<categories.size();i++) {
							MaterialCategory materialCategory=categories.get(i);
							// 设置旧code
							materialCategory.setOld_code(cacheStore
						.getCategoryVersion(materialCategory.getId()));
						}
						if (requestMode == 0) {
							// Only a full reload caches the raw reply, so the cache always holds
							// the first page.
							SettingsUtil.setMusicCategoryCache(
									activity, value);
							categoryAdapter.setCategories(categories);
							List<MusicTag> tags=new ArrayList<MusicTag>();
							// The synthetic "all tags" entry with id 0 is always first; onTagClick
							// relies on it being at position 0.
							MusicTag allTag=new MusicTag();
							allTag.setId(0);
							allTag.setName(getString(R.string.all_tags));
							tags.add(allTag);
							if(result.getMusicTaglist()!=null&&result.getMusicTaglist().size()>0){
								tags.addAll(result.getMusicTaglist());		
							}
							tagHeader.setVisibility(View.VISIBLE);
							tagAdapter.setTags(tags);
							SettingsUtil.setMusicCategoryCacheVersion(MaterialMusicCategoryFragment.this.activity, MusicConfig.musicCategoryVersion);
						} else {
							// Load-more only appends; the tag strip and the cache are left as they
							// were.
							categoryAdapter.appendCategories(categories);
						}
					} else {
						if (requestMode == 1) {
							page--;
						}
						ToastHelper.showStringResWithGravity(R.string.network_bad, -1, 0);
					}
				} catch (Exception error) {
					if (requestMode == 1) {
						page--;
					}
					error.printStackTrace();
				}
			}
		}

	};

	/**
	 * The dialog is dismissed only while it is showing and the activity is still alive; the grid's
	 * more-progress is hidden on every call.
	 */
	private void dismiss() {
		if (this.loadingDialog != null) {
			if (this.loadingDialog.isShowing() && activity != null
					&& !activity.isFinishing()
					&& !VideoEditorApplication.isActivityDestroyed(activity))
				this.loadingDialog.dismiss();
		}
		gridView.hideMoreProgress();
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {
		LogUtil.info("MaterialMusicCategoryFragment", type + "===>onActivityCreated");
		super.onActivityCreated(paramBundle);
	}

	public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
	}

	@Override
	public void onAttach(Activity paramActivity) {
		LogUtil.info("MaterialMusicCategoryFragment", type + "===>onAttach");
		this.activity = paramActivity;
		this.context = this.activity;
		super.onAttach(paramActivity);
		// cacheStore must exist before onCreateView, which hands it to the adapter.
		this.cacheStore = new MaterialCacheStore(getActivity());
		// Values are re-read from the arguments because fields set in newInstance are lost when
		// the system recreates the fragment.
		this.type = getType();
		this.pushOpen = getPushOpen();
		this.showAddIcon = getShowAddIcon();
	}

	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
			Bundle paramBundle) {
		LogUtil.info("MaterialMusicCategoryFragment", type + "===>onCreateView");
		View localView = paramLayoutInflater.inflate(R.layout.fragment_material_music, paramViewGroup, false);
		this.gridView = ((SuperHeaderGridview) localView.findViewById(R.id.gv_material_music_category));
		this.gridView.setOnItemClickListener(this);
		this.gridView.setRefreshListener(this);
		this.gridView.setRefreshingColor(getResources().getColor(R.color.orange),
				getResources().getColor(R.color.blue),
				getResources().getColor(R.color.green),
				getResources().getColor(R.color.red));
        this.gridView.setupMoreListener(this, 1);
		this.gridView.getList().setSelector(R.drawable.listview_select);
		//添加分类gridview tag布局
		tagHeader = LayoutInflater.from(this.activity).inflate(R.layout.layout_tag_header, null);
		// Adding the header shifts grid positions, which is why onItemClick ignores positions
		// below 2 and subtracts 2 to reach an adapter index.
		gridView.getList().addHeaderView(tagHeader);
		tagHeader.setVisibility(View.INVISIBLE);//初始化时隐藏tag,在分类加载完之后显示
		RecyclerView hlvTag = (RecyclerView) tagHeader.findViewById(R.id.hlv_music_tag);
		tagAdapter = new MusicTagAdapter(this.activity);
		LinearLayoutManager layoutManage = new LinearLayoutManager(this.activity);
		layoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
		hlvTag.setLayoutManager(layoutManage);
		hlvTag.setAdapter(tagAdapter);
		tagAdapter.setItemClickListener(new MusicTagAdapter.OnTagClickListener() {
			@Override
			public void onTagClick(View view, int pos) {
				// Position 0 is the "all tags" entry the handler inserts, so it opens the full tag
				// list instead of a single tag.
				if (pos == 0) {
					Intent intent=new Intent(MaterialMusicCategoryFragment.this.context, MaterialMusicAllTagActivity.class);
					Bundle bundle=new Bundle();
					bundle.putBoolean("pushOpen", pushOpen);
					bundle.putInt("is_show_add_icon", showAddIcon);
					intent.putExtras(bundle);
					// With showAddIcon 1 the caller wants a result, so the activity is started for
					// result with request code 0 on the hosting activity.
					if(showAddIcon == 1){
						((Activity)context).startActivityForResult(intent, 0);
					}else {
						context.startActivity(intent);
					}
				} else {
					// Every other tag carries its MusicTag on the holder's layout view tag, which
					// the tag adapter is expected to set.
					MusicTagAdapter.TagViewHolder holder=(MusicTagAdapter.TagViewHolder)view.getTag();
					MusicTag musicTag=(MusicTag) holder.layout.getTag();
					Bundle bundle=new Bundle();
					bundle.putString("material_music_tag_from", "materialMusicHeaderTag");
					bundle.putInt("category_type", musicTag.getId());
					// The title gets a leading "#", while tag_name carries the bare name.
					bundle.putString("categoryTitle", "#"+musicTag.getName());
					bundle.putString("tag_name", musicTag.getName());
					bundle.putBoolean("pushOpen", pushOpen);
					bundle.putInt("is_show_add_icon", showAddIcon);
					if(showAddIcon == 1){
						ActivityLauncher.startMaterialMusicForResult(context, bundle, 0);
					}else {
						ActivityLauncher.startMaterialMusic(context,bundle);
					}
				}
			}
		});

		this.emptyView = localView.findViewById(R.id.rl_nodata_material);
		this.reloadButton = ((Button) localView.findViewById(R.id.btn_reload_material_list));
		this.loadingDialog = DialogUtil.createLoadingDialog(getActivity(), true, null, null, null);
		// Back dismisses the dialog but touching outside does not.
		this.loadingDialog.setCancelable(true);
		this.loadingDialog.setCanceledOnTouchOutside(false);
		this.reloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				if (NetworkUtil.isConnected(MaterialMusicCategoryFragment.this.context)) {
					MaterialMusicCategoryFragment.this.loadingDialog.show();
					// State is reset for a full reload (first page, startId 0, replace mode)
					// before requesting.
					MaterialMusicCategoryFragment.this.page = 1;
					MaterialMusicCategoryFragment.this.nextStartId = 0;
					MaterialMusicCategoryFragment.this.requestMode = 0;
					MaterialMusicCategoryFragment.this.loadCategories();
				} else {
					ToastHelper.showStringResWithGravity(R.string.network_bad, -1, 0);
				}
			}
		});
		// Built after onAttach has set pushOpen, showAddIcon and cacheStore, which the adapter
		// receives here.
		this.categoryAdapter = new MusicCategoryAdapter(getActivity(),
				this.pushOpen, showAddIcon, this.cacheStore);
		this.gridView.setAdapter(this.categoryAdapter);
		// Marking the view as created and then calling checkAndLoad covers the case where the
		// fragment became visible before its view existed.
		viewCreated = true;
		checkAndLoad();
		return localView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.info("MaterialMusicCategoryFragment", type + "===>onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.info("MaterialMusicCategoryFragment", type + "===>onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.info("MaterialMusicCategoryFragment", type + "===>onDetach");
	}

	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt,
			long paramLong) {
		// Positions 0 and 1 belong to the list's header rows, not to categories.
		if (paramInt < 2) {
			return;
		}
		MaterialCategory localCategory = this.categoryAdapter.getItem(paramInt - 2);
		// When the server version differs from the stored one, the category is saved and old_code
		// updated so the adapter redraws without the changed state.
		if (!(localCategory == null) && localCategory.getVer_code() != localCategory.getOld_code()) {
			this.cacheStore.saveCategory(localCategory);
			localCategory.setOld_code(localCategory.getVer_code());
			this.categoryAdapter.notifyDataSetChanged();
		}
		Bundle localBundle = new Bundle();
		localBundle.putString("material_music_tag_from", "materialMusicCategory");
		localBundle.putInt("category_type", localCategory.getId());
		localBundle.putString("categoryTitle", localCategory.getName());
		localBundle.putBoolean("pushOpen", this.pushOpen);
		localBundle.putInt("is_show_add_icon", this.showAddIcon);
		// Same rule as the tag strip: request code 0 through startMaterialMusicForResult when a
		// result is wanted.
		if(showAddIcon == 1){
			ActivityLauncher.startMaterialMusicForResult(getActivity(), localBundle, 0);
		}else {
			ActivityLauncher.startMaterialMusic(getActivity(),localBundle);
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * Records visibility and, on becoming visible, loads through checkAndLoad once the view exists.
	 */
	public void setUserVisibleHint(boolean paramBoolean) {
		LogUtil.info("MaterialMusicCategoryFragment", type + "===>setUserVisibleHint=" + paramBoolean);
		if (paramBoolean) {
			this.visibleToUser = true;
			checkAndLoad();
		} else {
			this.visibleToUser = false;
		}
		super.setUserVisibleHint(paramBoolean);
	}

	private boolean getPushOpen() {
		// Without arguments the default is false; the same default-on-missing pattern gives 0 in
		// getType and getShowAddIcon.
		if (getArguments() == null) {
			return false;
		}
		return getArguments().getBoolean("pushOpen", false);
	}

	private int getType() {

		if (getArguments() == null) {
			return 0;
		}
		return getArguments().getInt("type", 0);
	}

	private void checkAndLoad() {
		if ((this.viewCreated) && (this.visibleToUser)) {
			// The cache is replayed only for a matching version, a fresh paging state (nextStartId
			// 0) and a non-empty cache; the reply goes through handler as if it came from the
			// network, using the current requestMode, which starts at 0.
			if (MusicConfig.musicCategoryVersion == SettingsUtil.getMusicCategoryCacheVersion(this.activity)) {
				if (this.nextStartId == 0) {
					if (!SettingsUtil.getMusicCategoryCache(this.activity).isEmpty()) {
						this.requestData = SettingsUtil.getMusicCategoryCache(this.activity);
						LogUtil.debug("MaterialMusicCategoryFragment",
								this.requestData.toString());
						android.os.Message localMessage = new android.os.Message();
						localMessage.what = 1;
						Bundle localBundle = new Bundle();
						localBundle.putString("request_data", this.requestData);
						localMessage.setData(localBundle);
						this.handler.sendMessage(localMessage);
						return;
					}
				}
			}
			// Online, a request is made only when the grid is empty; already shown data is kept
			// when the fragment becomes visible again.
			if (NetworkUtil.isConnected(this.context)) {
				emptyView.setVisibility(View.GONE);
				if ((this.categoryAdapter == null) || (this.categoryAdapter.getCount() == 0)) {
					this.nextStartId = 0;
					this.loadingDialog.show();
					this.page = 1;
					this.requestMode = 0;
					loadCategories();
				}
			} else{
				// Offline, the empty view appears only when there is nothing to show; dismiss runs
				// in both cases to clear any progress.
				if ((this.categoryAdapter == null) || (this.categoryAdapter.getCount() == 0)) {
					emptyView.setVisibility(View.VISIBLE);
					ToastHelper.showStringRes(R.string.network_bad);
				}
				dismiss();
			}
		}
		return;
	}

	private void loadCategories() {
		// Offline, an empty grid shows the empty view and stops the pull-to-refresh spinner; a
		// non-empty grid returns silently, leaving any spinner to the caller.
		if (!NetworkUtil.isConnected(this.context)) {
			if ((this.categoryAdapter == null) || (this.categoryAdapter.getCount() == 0)) {
				emptyView.setVisibility(View.VISIBLE);
				if(gridView!=null){
					gridView.getSwipeToRefresh().setRefreshing(false);
				}
				ToastHelper.showStringRes(R.string.network_bad);
			    dismiss();
			}
			return;
		}
		// The version is stored before the request; a cached reply from another version is cleared
		// first, so checkAndLoad never treats it as current even when this request fails.
		if (MusicConfig.musicCategoryVersion != SettingsUtil.getMusicCategoryCacheVersion(activity)) {
			SettingsUtil.setMusicCategoryCache(activity, "");
		}
		SettingsUtil.setMusicCategoryCacheVersion(activity, MusicConfig.musicCategoryVersion);
		// The request blocks, so it runs off the main thread; results reach the UI only through
		// handler.
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject object = new JSONObject();
					// Passing nextStartId lets the server continue from where the previous page
					// ended; 0 asks for the start.
					object.put("startId", MaterialMusicCategoryFragment.this.nextStartId);
					object.put("lang", VideoEditorApplication.language);
					object.put("versionCode", VideoEditorApplication.versionCode);
					object.put("versionName", VideoEditorApplication.versionName);
					object.put("actionId", "/musicClient/getMusicTypeList.htm?");
					object.put("osType", 1);
					object.put("pkgName", VideoEditorApplication.pkgName);
					String value = object.toString();
					// If the reply is null, the logging call below throws and the catch posts an
					// empty message, which the handler treats as failure.
					requestData = ApiSigner.request("/musicClient/getMusicTypeList.htm?", value);
					LogUtil.debug(
							"MaterialMusicCategoryFragment",
							requestData.toString());
					android.os.Message localMessage = new android.os.Message();
					localMessage.what = 1;
					Bundle localBundle = new Bundle();
					localBundle.putString("request_data", requestData);
					localMessage.setData(localBundle);
					handler.sendMessage(localMessage);
				} catch (Exception e) {
					e.printStackTrace();
					// The message carries no Bundle data, so the handler reads a null reply and
					// takes its failure path, including the page rollback.
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private int getShowAddIcon() {
		if (getArguments() == null) {
			return 0;
		}
		return getArguments().getInt("is_show_add_icon", 0);
	}

	public static MaterialMusicCategoryFragment newInstance(Context paramContext, int type,
			Boolean pushOpen,int paramShowAddIcon) {
		LogUtil.info("MaterialMusicCategoryFragment", type + "===>initFragment");
		MaterialMusicCategoryFragment localMaterialMusicCategoryFragment = new MaterialMusicCategoryFragment();
		// context and activity are set here as well as in onAttach so they are available before
		// the fragment is attached.
		localMaterialMusicCategoryFragment.context = paramContext;
		localMaterialMusicCategoryFragment.activity = ((Activity) paramContext);
		Bundle localBundle = new Bundle();
		localBundle.putInt("type", type);
		localBundle.putBoolean("pushOpen", pushOpen);
		localBundle.putInt("is_show_add_icon", paramShowAddIcon);
		localMaterialMusicCategoryFragment.setArguments(localBundle);
		// Reading the values back at once makes type available to the log calls in the lifecycle
		// methods that run before onAttach.
		localMaterialMusicCategoryFragment.type = localMaterialMusicCategoryFragment.getType();
		localMaterialMusicCategoryFragment.pushOpen = localMaterialMusicCategoryFragment.getPushOpen();
		localMaterialMusicCategoryFragment.showAddIcon = localMaterialMusicCategoryFragment.getShowAddIcon();
		return localMaterialMusicCategoryFragment;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts from the first page; the spinner is stopped here only
		// when offline, since the online path ends in the handler.
		if (NetworkUtil.isConnected(this.context)) {
			this.page = 1;
			this.nextStartId = 0;
			this.requestMode = 0;
			loadCategories();
		} else {
            if(gridView!=null){
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
			ToastHelper.showStringResWithGravity(R.string.network_bad, -1, 0);
		}
	}

	@Override
	public void onLoadMore(int numberOfItems, int numberBeforeMore, int currentItemPos) {
		// With numberOfItems = 40 on page 1, 40 / 50 = 0 < 1, so no request is made. At 50, 1 is not
		// below 1, so page 2 is requested.
		if (numberOfItems / this.pageSize < this.page) {
			this.gridView.hideMoreProgress();
			return;
		}
		if (NetworkUtil.isConnected(this.context)) {
			// page is raised before the request and lowered again by the handler if the reply
			// fails.
			this.page += 1;
			this.gridView.showMoreProgress();
			this.requestMode = 1;
			loadCategories();
		} else {
			// Offline, page is left unchanged and the footer progress is hidden so the user can
			// scroll to retry.
			ToastHelper.showStringResWithGravity(R.string.network_bad, -1, 0);
			this.gridView.hideMoreProgress();
		}
	}
}
