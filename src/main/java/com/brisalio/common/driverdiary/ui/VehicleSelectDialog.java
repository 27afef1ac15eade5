/*
 * Lets the user pick a vehicle through six dependent spinners (year, make, model, drive type,
 * engine, transmission) and hands the resulting EPA id back to the hosting activity. onCreateView
 * starts the level 0 year request. Each spinner's selection listener hides every later spinner,
 * shows their progress bars, and starts an EpaRequestTask for the next level, carrying all earlier
 * choices, so data moves strictly down the chain. Every request is stored in the shared
 * optionsLoader field, and a callback acts only while its own task is still the one stored there.
 * The Done menu item calls finishWithResult, which reports epaId.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.tasks.EpaCallback;
import com.brisalio.common.driverdiary.tasks.EpaRequestTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleSelectDialog extends SherlockDialogFragment {
	/**
	 * One spinner per level, hidden in onCreateView and shown only after its level's list has been
	 * set as its adapter.
	 */
	Spinner spinYear, spinMake, spinModel, spinDriveType, spinEngine,
			spinTransmission;
	/**
	 * One progress bar per level; a selection upstream makes the bars of all later levels visible
	 * again until their lists arrive.
	 */
	ProgressBar progressYear, progressMake, progressModel, progressDriveType,
			progressEngine, progressTransmission;
	/**
	 * Holds the most recently started request, so a callback can tell whether its own task has
	 * been superseded by a newer selection.
	 */
	EpaRequestTask optionsLoader;

	/**
	 * Sent with each deeper request; all but selectedYear hold URL-encoded text, so a make of
	 * "Land Rover" is stored and sent as "Land+Rover".
	 */
	String selectedYear, selectedMake, selectedModel, selectedDriveType,
			selectedEngine, selectedTransmission;

	/**
	 * Set by the level 6 request and reset to 0 whenever a selection changes, which
	 * finishWithResult treats as no vehicle chosen.
	 */
	int epaId;
	/**
	 * Parsed preselection; while it is null every "vehicle != null" block is skipped and the user
	 * starts from each list's default item.
	 */
	JSONObject vehicle;
	private String vehicleJson;
	/**
	 * Reassigned by every callback to the list it just built, then used right away to look up the
	 * preselected position in that list.
	 */
	ArrayAdapter<String> adapter;
	private TextView importText;

	/**
	 * Attaches an empty Bundle so getArguments() in onCreate never returns null; epaVehicle is
	 * absent unless the host adds it.
	 */
	public static VehicleSelectDialog newInstance() {
		VehicleSelectDialog dialog = new VehicleSelectDialog();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// DialogVehicleActivity copies its "epaVehicle" extra here; without one, vehicle stays
			// null. When present, its values preselect each level as the lists arrive.
			vehicleJson = getArguments().getString("epaVehicle");
			if (!TextUtils.isEmpty(vehicleJson)) {
				vehicle = new JSONObject(vehicleJson);
			}

			// Runs after the JSON is parsed, so a malformed epaVehicle string throws first, is
			// reported, and the Done menu is never enabled.
			setHasOptionsMenu(true);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.menu_done, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int i = item.getItemId();
		// Up navigation closes the activity without calling setResult, so the host receives the
		// activity's default result rather than an id.
		if (i == android.R.id.home) {
			getSherlockActivity().finish();
		} else if (i == DriverDiaryViewIds.menu_done) {
			finishWithResult();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(Layout.dialog_vehicle, container, false);
		try {
			spinYear = (Spinner) view.findViewById(DriverDiaryViewIds.spinVehicleYear);
			// Every spinner starts hidden; a level becomes visible only after its own request
			// succeeds.
			spinYear.setVisibility(View.GONE);

			spinMake = (Spinner) view
					.findViewById(DriverDiaryViewIds.spinVehicleMake);
			spinMake.setVisibility(View.GONE);

			spinModel = (Spinner) view.findViewById(DriverDiaryViewIds.spinVehicleModel);
			spinModel.setVisibility(View.GONE);

			spinDriveType = (Spinner) view.findViewById(DriverDiaryViewIds.spinVehicleDriveType);
			spinDriveType.setVisibility(View.GONE);

			spinEngine = (Spinner) view.findViewById(DriverDiaryViewIds.spinVehicleEngine);
			spinEngine.setVisibility(View.GONE);

			spinTransmission = (Spinner) view.findViewById(DriverDiaryViewIds.spinVehicleTransmission);
			spinTransmission.setVisibility(View.GONE);

			progressYear = (ProgressBar) view.findViewById(DriverDiaryViewIds.pbVehicleYear);
			progressMake = (ProgressBar) view.findViewById(DriverDiaryViewIds.pbVehicleMake);
			progressModel = (ProgressBar) view.findViewById(DriverDiaryViewIds.pbVehicleModel);
			progressDriveType = (ProgressBar) view.findViewById(DriverDiaryViewIds.pbVehicleDriveType);
			progressEngine = (ProgressBar) view.findViewById(DriverDiaryViewIds.pbVehicleEngine);
			progressTransmission = (ProgressBar) view.findViewById(DriverDiaryViewIds.pbVehicleTransmission);

			importText = (TextView) view.findViewById(DriverDiaryViewIds.txtVehicleImport);
			importText.setMovementMethod(LinkMovementMethod.getInstance());
			importText.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
			// The text comes from an HTML string resource; LinkMovementMethod makes its links
			// clickable, and the mask turns plain email addresses into links.
			importText.setText(Html.fromHtml(getString(StringResources.vehicle_import_text)));

			// Level 0 loads the years; each selection below loads the next level (1 to 6)
			optionsLoader = new EpaRequestTask(getActivity(), null,
					getDialog(), 0, null, null, null, null, null,
					null, null);
			optionsLoader.setCallback(new EpaCallback() {
				@Override
				public void onResult(Boolean success, Context context,
						String result) {
					try {
						// On failure nothing changes, so the year spinner stays hidden and its
						// progress bar keeps showing.
						if (success) {
							List<String> years = new ArrayList<String>();
							// A reply that is not a JSON array throws here, is reported below, and
							// leaves the year level in its loading state.
							JSONArray yearsJson = new JSONArray(result);
							if (yearsJson != null) {
								for (int i = 0; i < yearsJson.length(); i++) {
									years.add(yearsJson.getString(i));
								}
							}
							// Sorting then reversing puts the newest year first:
							// ["2012","2014","2013"] becomes ["2012","2013","2014"], then
							// ["2014","2013","2012"]; string order matches numeric order for
							// four-digit years.
							Collections.sort(years);
							Collections.reverse(years);
							adapter = new ArrayAdapter<String>(getActivity(),
									android.R.layout.simple_spinner_item, years);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinYear.setAdapter(adapter);
							progressYear.setVisibility(View.GONE);
							spinYear.setVisibility(View.VISIBLE);

							if (vehicle != null) {
								// getString throws if the stored vehicle has no "year" key; the
								// exception is reported and the spinner keeps its default item.
								spinYear.setSelection(adapter.getPosition(vehicle.getString("year")));
							}
						}
					} catch (Exception e) {
						ACRA.getErrorReporter().handleSilentException(e);
					}
				}
			});
			optionsLoader.start();

			spinYear.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Any new year invalidates every later level, so all five lower spinners are
					// hidden and their progress bars are shown before the next request goes out.
					progressMake.setVisibility(View.VISIBLE);
					progressModel.setVisibility(View.VISIBLE);
					progressDriveType.setVisibility(View.VISIBLE);
					progressEngine.setVisibility(View.VISIBLE);
					progressTransmission.setVisibility(View.VISIBLE);
					spinTransmission.setVisibility(View.GONE);
					spinEngine.setVisibility(View.GONE);
					spinDriveType.setVisibility(View.GONE);
					spinModel.setVisibility(View.GONE);
					spinMake.setVisibility(View.GONE);

					// The year is sent as it appears in the list, without URL encoding, unlike
					// every later value.
					selectedYear = (String) spinYear.getSelectedItem();
					epaId = 0;
					try {
						final EpaRequestTask task = new EpaRequestTask(getActivity(), null,
								getDialog(), 1, null, selectedYear,
								null, null, null, null, null);
						// The field is replaced before start(), so a callback from an earlier
						// request now fails the identity check and is ignored.
						optionsLoader = task;
						optionsLoader.setCallback(new EpaCallback() {
							@Override
							public void onResult(Boolean success,
									Context context, String result) {
								try {
									// Drops stale replies: if the user picks 2014 and then 2013
									// before the 2014 makes arrive, the 2014 reply finds the 2013
									// task in optionsLoader and changes nothing.
									if (success && task == optionsLoader) {
										List<String> makes = new ArrayList<String>();
										JSONArray makesJson = new JSONArray(
												result);
										if (makesJson != null) {
											for (int i = 0; i < makesJson
													.length(); i++) {
												makes.add(makesJson
														.getString(i));
											}
										}
										// Makes, like every later list, are sorted ascending; only
										// years are reversed.
										Collections.sort(makes);
										adapter = new ArrayAdapter<String>(
												getActivity(),
												android.R.layout.simple_spinner_item,
												makes);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										spinMake.setAdapter(adapter);
										progressMake.setVisibility(View.GONE);
										spinMake.setVisibility(View.VISIBLE);

										// Changing the selection fires the make listener, which
										// requests models, so a stored vehicle is replayed one
										// level per reply.
										if (vehicle != null) {
											spinMake.setSelection(adapter
													.getPosition(vehicle.getString("make")));
										}
									}
								} catch (Exception e) {
									ACRA.getErrorReporter()
											.handleSilentException(e);
								}
							}
						});
						optionsLoader.start();
					} catch (Exception e) {
						ACRA.getErrorReporter().handleSilentException(e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			spinMake.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// The make spinner stays visible; only model and below are reset, because
						// the year list is still valid.
						progressModel.setVisibility(View.VISIBLE);
						progressDriveType.setVisibility(View.VISIBLE);
						progressEngine.setVisibility(View.VISIBLE);
						progressTransmission.setVisibility(View.VISIBLE);
						spinTransmission.setVisibility(View.GONE);
						spinEngine.setVisibility(View.GONE);
						spinDriveType.setVisibility(View.GONE);
						spinModel.setVisibility(View.GONE);
						// URL encoding can throw, and a null selected item throws here; either way
						// no request starts and the lower levels stay in their loading state.
						selectedMake = URLEncoder.encode((String) spinMake
								.getSelectedItem(), "UTF-8");
						epaId = 0;
						// Level 2 carries the year and encoded make; later argument slots stay
						// null until their levels are chosen.
						final EpaRequestTask task = new EpaRequestTask(getActivity(), null,
								getDialog(), 2, null, selectedYear,
								selectedMake, null, null, null, null);
						optionsLoader = task;
						optionsLoader.setCallback(new EpaCallback() {
							@Override
							public void onResult(Boolean success,
									Context context, String result) {
								try {
									// Same stale-reply check as the makes level, keyed to this
									// level's own task.
									if (success && task == optionsLoader) {
										List<String> models = new ArrayList<String>();
										JSONArray modelsJson = new JSONArray(
												result);
										if (modelsJson != null) {
											for (int i = 0; i < modelsJson
													.length(); i++) {
												models.add(modelsJson
														.getString(i));
											}
										}
										Collections.sort(models);
										adapter = new ArrayAdapter<String>(
												getActivity(),
												android.R.layout.simple_spinner_item,
												models);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										spinModel.setAdapter(adapter);
										progressModel.setVisibility(View.GONE);
										spinModel.setVisibility(View.VISIBLE);

										if (vehicle != null) {
											// Preselecting a model fires the model listener, which
											// continues the replay with drive types.
											spinModel.setSelection(adapter
													.getPosition(vehicle.getString("model")));
										}
									}
								} catch (Exception e) {
									ACRA.getErrorReporter()
											.handleSilentException(e);
								}
							}
						});
						optionsLoader.start();
					} catch (Exception e) {
						ACRA.getErrorReporter().handleSilentException(e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			spinModel.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// A model change resets drive type, engine and transmission only.
						progressDriveType.setVisibility(View.VISIBLE);
						progressEngine.setVisibility(View.VISIBLE);
						progressTransmission.setVisibility(View.VISIBLE);
						spinTransmission.setVisibility(View.GONE);
						spinEngine.setVisibility(View.GONE);
						spinDriveType.setVisibility(View.GONE);
						selectedModel = URLEncoder.encode((String) spinModel
								.getSelectedItem(), "UTF-8");
						epaId = 0;
						// Level 3 adds the encoded model to the year and make already chosen.
						final EpaRequestTask task = new EpaRequestTask(getActivity(), null,
								getDialog(), 3, null,
								selectedYear, selectedMake, selectedModel,
								null, null, null);
						optionsLoader = task;
						optionsLoader.setCallback(new EpaCallback() {
							@Override
							public void onResult(Boolean success,
									Context context, String result) {
								try {
									if (success && task == optionsLoader) {
										List<String> driveTypes = new ArrayList<String>();
										JSONArray driveTypesJson = new JSONArray(
												result);
										if (driveTypesJson != null) {
											for (int i = 0; i < driveTypesJson
													.length(); i++) {
												driveTypes.add(driveTypesJson
														.getString(i));
											}
										}
										// An empty reply still yields an empty adapter; the
										// spinner is shown with nothing to pick, and no further
										// level is requested from it.
										Collections.sort(driveTypes);
										adapter = new ArrayAdapter<String>(
												getActivity(),
												android.R.layout.simple_spinner_item,
												driveTypes);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										spinDriveType.setAdapter(adapter);
										progressDriveType
												.setVisibility(View.GONE);
										spinDriveType
												.setVisibility(View.VISIBLE);

										if (vehicle != null) {
											spinDriveType.setSelection(adapter
													.getPosition(vehicle.getString("driveType")));
										}
									}
								} catch (Exception e) {
									ACRA.getErrorReporter()
											.handleSilentException(e);
								}
							}
						});
						optionsLoader.start();
					} catch (Exception e) {
						ACRA.getErrorReporter().handleSilentException(e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			spinDriveType
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								// A drive type change resets only the engine and transmission
								// levels.
								progressEngine.setVisibility(View.VISIBLE);
								progressTransmission.setVisibility(View.VISIBLE);
								spinTransmission.setVisibility(View.GONE);
								spinEngine.setVisibility(View.GONE);
								selectedDriveType = URLEncoder
										.encode((String) spinDriveType
												.getSelectedItem(), "UTF-8");
								epaId = 0;
								// Level 4 sends year, make, model and drive type; the engine and
								// transmission slots stay null.
								final EpaRequestTask task = new EpaRequestTask(
										getActivity(), null, getDialog(),
										4, null, selectedYear,
										selectedMake, selectedModel,
										selectedDriveType, null, null);
								optionsLoader = task;
								optionsLoader.setCallback(new EpaCallback() {
									@Override
									public void onResult(Boolean success,
											Context context, String result) {
										try {
											if (success && task == optionsLoader) {
												List<String> engines = new ArrayList<String>();
												JSONArray enginesJson = new JSONArray(
														result);
												if (enginesJson != null) {
													for (int i = 0; i < enginesJson
															.length(); i++) {
														engines.add(enginesJson
																.getString(i));
													}
												}
												Collections.sort(engines);
												adapter = new ArrayAdapter<String>(
														getActivity(),
														android.R.layout.simple_spinner_item,
														engines);
												adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
												spinEngine
														.setAdapter(adapter);
												progressEngine
														.setVisibility(View.GONE);
												spinEngine
														.setVisibility(View.VISIBLE);

												if (vehicle != null) {
													// Preselecting an engine fires the engine listener,
													// which requests the transmissions.
													spinEngine.setSelection(adapter
															.getPosition(vehicle.getString("engine")));
												}
											}
										} catch (Exception e) {
											ACRA.getErrorReporter()
													.handleSilentException(e);
										}
									}
								});
								optionsLoader.start();
							} catch (Exception e) {
								ACRA.getErrorReporter().handleSilentException(
										e);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			spinEngine.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// An engine change affects only the transmission level below it.
						progressTransmission.setVisibility(View.VISIBLE);
						spinTransmission.setVisibility(View.GONE);
						selectedEngine = URLEncoder.encode((String) spinEngine
								.getSelectedItem(), "UTF-8");
						epaId = 0;
						// Level 5 sends every choice except the transmission.
						final EpaRequestTask task = new EpaRequestTask(getActivity(), null,
								getDialog(), 5, null,
								selectedYear, selectedMake, selectedModel,
								selectedDriveType, selectedEngine, null);
						optionsLoader = task;
						optionsLoader.setCallback(new EpaCallback() {
							@Override
							public void onResult(Boolean success,
									Context context, String result) {
								try {
									if (success && task == optionsLoader) {
										List<String> transmissions = new ArrayList<String>();
										JSONArray transmissionsJson = new JSONArray(
												result);
										if (transmissionsJson != null) {
											for (int i = 0; i < transmissionsJson
													.length(); i++) {
												transmissions
														.add(transmissionsJson
																.getString(i));
											}
										}
										Collections.sort(transmissions);
										adapter = new ArrayAdapter<String>(
												getActivity(),
												android.R.layout.simple_spinner_item,
												transmissions);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										spinTransmission.setAdapter(adapter);
										progressTransmission
												.setVisibility(View.GONE);
										spinTransmission
												.setVisibility(View.VISIBLE);

										if (vehicle != null) {
											// Preselecting a transmission fires the transmission
											// listener, which asks level 6 for the id.
											spinTransmission.setSelection(adapter
													.getPosition(vehicle.getString("transmission")));
										}
									}
								} catch (Exception e) {
									ACRA.getErrorReporter()
											.handleSilentException(e);
								}
							}
						});
						optionsLoader.start();
					} catch (Exception e) {
						ACRA.getErrorReporter().handleSilentException(e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// The last choice fills no spinner; it asks level 6 for the EPA id that
			// finishWithResult hands back.
			spinTransmission
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							try {
								// The transmission is encoded like the other text choices before
								// it joins the id request.
								selectedTransmission = URLEncoder.encode((String) spinTransmission
										.getSelectedItem(), "UTF-8");
								epaId = 0;
								// Level 6 is the only request that carries all six choices.
								final EpaRequestTask task = new EpaRequestTask(
										getActivity(), null, getDialog(),
										6, null, selectedYear,
										selectedMake, selectedModel,
										selectedDriveType, selectedEngine,
										selectedTransmission);
								optionsLoader = task;
								optionsLoader.setCallback(new EpaCallback() {
									@Override
									public void onResult(Boolean success,
											Context context, String result) {
										try {
											// The identity check also stops an id that belongs to
											// an earlier transmission from overwriting epaId after
											// a newer selection.
											if (success && task == optionsLoader) {
												// The last level returns a single id, not a list. If
												// the text is not an integer, the exception is
												// reported and epaId keeps its previous value.
												epaId = Integer
														.valueOf(result);
											}
										} catch (Exception e) {
											ACRA.getErrorReporter()
													.handleSilentException(e);
										}
									}
								});
								optionsLoader.start();
							} catch (Exception e) {
								ACRA.getErrorReporter().handleSilentException(
										e);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			// getDialog() is null when the fragment is shown inside an activity rather than as a
			// dialog, so the title and cancel settings apply only in dialog form.
			if (getDialog() != null) {
				getDialog().setTitle(StringResources.vehicle_select);
				getDialog().setCancelable(true);
				getDialog().setCanceledOnTouchOutside(true);
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
		// The view is returned even if setup failed partway, leaving any unreached spinners
		// without listeners.
		return view;
	}

	/**
	 * Sets the hosting activity's result from epaId and then closes, as a dialog or as the
	 * whole activity.
	 */
	private void finishWithResult() {
		try {
			Intent intent = new Intent();
			// The extra is attached only to the intent passed for the success case below.
			intent.putExtra("epaId", epaId);
			// Only a positive id counts as a choice. epaId starts at 0, so pressing Done
			// before the last level has loaded sets result code 99 with no intent attached.
			if (epaId > 0) {
				// RESULT_OK is sent with the intent, so the host reads the id from its "epaId"
				// extra.
				getSherlockActivity().setResult(Activity.RESULT_OK, intent);
			} else {
				getSherlockActivity().setResult(99);
			}

			// A dialog is only dismissed and its host activity stays open; in embedded form the
			// whole activity closes and delivers the result just set.
			if (getDialog() != null)
				getDialog().dismiss();
			else
				getSherlockActivity().finish();
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
