/*
 * Shows the detail page for one of four models (a promotion, a health-tips banner, a health-tips
 * listing or a privilege) as server-supplied HTML in a WebView, with a banner image above it. A
 * factory method stores the model in the arguments, and onCreateView reads it back and sets pageId
 * from it. It then starts a loader whose callbacks come from the request builder for that model,
 * and for every model except the listing it also downloads the banner image. Each builder shows a
 * progress dialog when it is called. Its callbacks load the returned HTML into the WebView, then
 * destroy the loader and hide the dialog.
 */
package com.braviren.trueyoga.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPageFragment extends Fragment {
	/**
	 * All four request builders use this one loader id, so a fragment runs at most one detail
	 * request at a time. restartLoader replaces any earlier request under the same id.
	 */
	public static int LOADER_GET_DETAIL_PAGE = 1;
	private WebView webViewDetailPage;
	/**
	 * Set in onCreateView before a request builder is called, because each builder copies the
	 * current value into its parameter map when it runs.
	 */
	private int pageId;
	private ImageView bannerDetail;
	private Fragment myFragment;
	private PromotionClass pc;
	private HealthTipsBanner htb;
	private HealthTipsListing htl;
	private Privileges privi;

	/**
	 * Each factory stores its model under the model class's simple name. onCreateView looks it up
	 * by the same key, so the key and the type must match.
	 */
	public static DetailPageFragment newInstance(PromotionClass _pc) {
		DetailPageFragment fragment = new DetailPageFragment();
		Bundle bdl = new Bundle();
		bdl.putParcelable(PromotionClass.class.getSimpleName(), _pc);
		fragment.setArguments(bdl);
		return fragment;
	}

	public static DetailPageFragment newInstance(HealthTipsBanner _htb) {
		DetailPageFragment fragment = new DetailPageFragment();
		Bundle bdl = new Bundle();
		bdl.putParcelable(HealthTipsBanner.class.getSimpleName(), _htb);
		fragment.setArguments(bdl);
		return fragment;
	}

	public static DetailPageFragment newInstance(HealthTipsListing _htl) {
		DetailPageFragment fragment = new DetailPageFragment();
		Bundle bdl = new Bundle();
		bdl.putParcelable(HealthTipsListing.class.getSimpleName(), _htl);
		fragment.setArguments(bdl);
		return fragment;
	}

	public static DetailPageFragment newInstance(Privileges privi) {
		DetailPageFragment fragment = new DetailPageFragment();
		Bundle bdl = new Bundle();
		bdl.putParcelable(Privileges.class.getSimpleName(), privi);
		fragment.setArguments(bdl);
		return fragment;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_page, container,
				false);
		((MainPanelActivity) getActivity()).sendTracker("Detail Page Screen");
		// All four keys are read, and any model that was not stored comes back as null. Only the
		// first non-null model in the checks below is used.
		Bundle bdl = getArguments();
		if (bdl != null) {
			pc = bdl.getParcelable(PromotionClass.class.getSimpleName());
			htb = bdl.getParcelable(HealthTipsBanner.class.getSimpleName());
			htl = bdl.getParcelable(HealthTipsListing.class.getSimpleName());
			privi = bdl.getParcelable(Privileges.class.getSimpleName());
		}
		webViewDetailPage = (WebView) view.findViewById(R.id.webViewDetailPage);
		bannerDetail = (ImageView) view.findViewById(R.id.bannerDetail);

		// The mixed-content setting exists only from API 21 (Lollipop), so it is skipped on older
		// devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webViewDetailPage.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// The checks run in a fixed order: promotion, then banner, then listing, then privilege.
		// If no model was passed, the view is returned with no request and no image.
		if (pc != null) {
			// parseInt throws NumberFormatException if the id is not a decimal integer.
			pageId = Integer.parseInt(pc.getPromoID());
			getLoaderManager().restartLoader(LOADER_GET_DETAIL_PAGE, null,
					reqApiPromo());
			// The banner download runs alongside the HTML request. A null bitmap leaves the
			// ImageView unchanged.
			ImageAsyncTask imageAsyncTask = new ImageAsyncTask(pc.getPromoUrl(),
					new ImageAsyncTask.OnImageLoadingListener() {

						@Override
						public void onLoadSuccess(Bitmap bitmap) {
							if (bitmap != null) {
								bannerDetail.setImageBitmap(bitmap);
							}
						}
					});
			imageAsyncTask.execute("");

		} else {
			if (htb != null) {
				pageId = Integer.parseInt(htb.getBannerID());
				getLoaderManager().restartLoader(LOADER_GET_DETAIL_PAGE,
						null, reqApiHealthTips());
				ImageAsyncTask imageAsyncTask = new ImageAsyncTask(
						htb.getBannerUrl(), new ImageAsyncTask.OnImageLoadingListener() {

							@Override
							public void onLoadSuccess(Bitmap bitmap) {
								if (bitmap != null) {
									bannerDetail.setImageBitmap(bitmap);
								}
							}
						});
				imageAsyncTask.execute("");

			} else {
				if (htl != null) {
					// The listing branch fits the page to the screen width through overview mode
					// and a wide viewport, and it hides the banner because it has no image URL to
					// load.
					webViewDetailPage.getSettings().setLoadWithOverviewMode(
							true);
					webViewDetailPage.getSettings().setUseWideViewPort(true);
					pageId = Integer.parseInt(htl.getFitnessID());
					bannerDetail.setVisibility(View.GONE);
					getLoaderManager().restartLoader(LOADER_GET_DETAIL_PAGE,
							null, reqApis());
				} else {
					if (privi != null) {
						pageId = Integer.parseInt(privi.getPrivilegeID());
						getLoaderManager().restartLoader(
								LOADER_GET_DETAIL_PAGE, null,
								reqPrivilegeApis());
						ImageAsyncTask imageAsyncTask = new ImageAsyncTask(
								privi.getPrivilegeUrl(),
								new ImageAsyncTask.OnImageLoadingListener() {

									@Override
									public void onLoadSuccess(Bitmap bitmap) {
										if (bitmap != null) {
											bannerDetail.setImageBitmap(bitmap);
										}
									}
								});
						imageAsyncTask.execute("");
					}
				}
			}

		}

		return view;
	}

	/**
	 * Builds the callbacks for the fitness-detail request. The progress dialog appears at call
	 * time, before the loader starts. In this builder only a success code changes the view; any
	 * other code leaves the WebView empty and shows no alert.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqApis() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("LastModifiedDate", "2013-09-16 16:59:41");
		param.put("id", pageId);

		DialogUtils.showProgressDialog(getActivity());

		return new ApiLoader.Request(getActivity(), Config.GET_FITNESS_DETAIL,
				param) {

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					JSONObject jsonResponse = data
							.getJSONObject("json_response");
					int respstateCode = Integer.parseInt(jsonResponse
							.getString(Config.WS.Response.Parameters.CODE));
					// resp_content is read before the code is checked. A response with no content
					// therefore raises JSONException and shows the alert, even when the code is
					// not success.
					String content = jsonResponse.getString("resp_content");
					if (respstateCode == Config.WS.Response.Codes.SUCCESS) {

						// Renders the HTML string directly. A null base URL means relative links
						// and images in the content have no server to resolve against.
						webViewDetailPage.loadDataWithBaseURL(null, content,
								"text/html", "utf-8", null);

					}
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(
							getActivity(),
							getString(R.string.err_connection),
							"Warning");
				}

			}

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				// After the result arrives, the loader is removed from this fragment's
				// LoaderManager and the dialog shown by the builder is hidden, whether the
				// response succeeded or failed.
				super.onLoadFinished(loader, data);
				// destroy the loader id
				getLoaderManager()
						.destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}
		};
	}

	/**
	 * Same flow as reqApis, but it targets the promotion-details endpoint and asks for xlarge
	 * images. Any non-success code also shows the connection-error alert.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqApiPromo() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("LastModifiedDate", "2013-09-16 16:59:41");
		param.put("id", pageId);
		param.put("imgDimension", "xlarge");

		DialogUtils.showProgressDialog(getActivity());

		return new ApiLoader.Request(getActivity(), Config.GET_PROMO_DETAILS,
				param) {

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					JSONObject jsonResponse = data
							.getJSONObject("json_response");
					int respstateCode = Integer.parseInt(jsonResponse
							.getString(Config.WS.Response.Parameters.CODE));
					String content = jsonResponse.getString("resp_content");
					if (respstateCode == Config.WS.Response.Codes.SUCCESS) {

						webViewDetailPage.loadDataWithBaseURL(null, content,
								"text/html", "utf-8", null);

					} else {
						DialogUtils.showGeneralErrorAlert(
								getActivity(),
								getString(R.string.err_connection),
								"Warning");
					}

				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(),
							getString(R.string.err_connection),
							"Warning");
				}

			}

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				// destroy the loader id
				getLoaderManager()
						.destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

		};
	}

	/**
	 * Same as reqApiPromo, but it targets the health-tips-banner endpoint.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqApiHealthTips() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("LastModifiedDate", "2013-09-16 16:59:41");
		param.put("id", pageId);
		param.put("imgDimension", "xlarge");

		DialogUtils.showProgressDialog(getActivity());

		return new ApiLoader.Request(getActivity(), Config.GET_HEALTH_TIPS_BANNER,
				param) {

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					JSONObject jsonResponse = data
							.getJSONObject("json_response");
					int respstateCode = Integer.parseInt(jsonResponse
							.getString(Config.WS.Response.Parameters.CODE));
					String content = jsonResponse.getString("resp_content");
					if (respstateCode == Config.WS.Response.Codes.SUCCESS) {

						webViewDetailPage.loadDataWithBaseURL(null, content,
								"text/html", "utf-8", null);

					} else {
						DialogUtils.showGeneralErrorAlert(
								getActivity(),
								getString(R.string.err_connection),
								"Warning");
					}

				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(),
							getString(R.string.err_connection),
							"Warning");
				}

			}

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				// destroy the loader id
				getLoaderManager()
						.destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

		};
	}

	/**
	 * Same as reqApiPromo, but it targets the privileges-detail endpoint.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqPrivilegeApis() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("LastModifiedDate", "2013-09-16 16:59:41");
		param.put("id", pageId);
		param.put("imgDimension", "xlarge");

		DialogUtils.showProgressDialog(getActivity());

		return new ApiLoader.Request(getActivity(),
				Config.GET_PRIVILEGES_DETAIL, param) {

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					JSONObject jsonResponse = data
							.getJSONObject("json_response");
					int respstateCode = Integer.parseInt(jsonResponse
							.getString(Config.WS.Response.Parameters.CODE));
					String content = jsonResponse.getString("resp_content");
					if (respstateCode == Config.WS.Response.Codes.SUCCESS) {

						webViewDetailPage.loadDataWithBaseURL(null, content,
								"text/html", "utf-8", null);

					} else {
						DialogUtils.showGeneralErrorAlert(
								getActivity(),
								getString(R.string.err_connection),
								"Warning");
					}

				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(),
							getString(R.string.err_connection),
							"Warning");
				}

			}

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				// destroy the loader id
				getLoaderManager()
						.destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

		};
	}

}
