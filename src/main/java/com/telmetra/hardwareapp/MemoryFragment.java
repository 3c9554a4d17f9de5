/*
 * Shows RAM, external storage and internal storage use as a bar, a percentage, a used figure and a
 * total/free label for each, all inside an Android fragment. onCreateView binds the views, starts
 * a RAM refresh that repeats about once a second on refreshHandler, and reads storage once. Each
 * update works out a whole percentage, sets the labels at once and starts a background thread that
 * moves a per-bar counter field by one every 30 ms, posting each step to uiHandler. RAM comes from
 * ActivityManager.MemoryInfo on JELLY_BEAN and later, and from /proc/meminfo before that. Failures
 * are logged and never passed to the caller.
 */
package com.telmetra.hardwareapp;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MemoryFragment extends Fragment {
	/**
	 * Set by updateRamInfo to the available RAM in whole MB.
	 */
	long freeRamMb;
	/**
	 * Parsed from the MemTotal line of /proc/meminfo. It keeps its value between calls and starts
	 * at 0, so a read that finds no MemTotal line reuses the earlier total.
	 */
	int totalRamKb;
	/**
	 * Available RAM from MemoryInfo.availMem on the /proc path, truncated to whole MB.
	 */
	int availableRamMb;
	private ProgressBar ramBar = null;
	/**
	 * Each of these four counters holds the next value its animation thread shows on one bar. They
	 * are only ever stepped by one and never reset, so each animation starts where the previous
	 * one stopped.
	 */
	private int internalProgress = 0;
	private int extSdProgress = 0;
	private int ramProgress = 0;
	private int sdCardProgress = 0;
	private int extraCount = 0;
	/**
	 * Built with the Looper of the thread that constructs the fragment. The animation threads post
	 * their view updates here, so the views are only touched on that thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Carries only the self-reposting RAM refresh. Because it is separate from uiHandler, clearing
	 * it in onDestroyView stops the refresh while leaving any animation posts already queued on
	 * uiHandler.
	 */
	private Handler refreshHandler = new Handler();

	private TextView ramValueText, ramPercentText, ramUsedText, internalValueText, externalValueText, internalPercentText, externalPercentText, internalUsedText, externalUsedText;
	private ProgressBar internalBar, externalBar;
	Vibrator vibrator ;	
	
	/* Formats a byte count with the largest unit it reaches, e.g. "1.5 GB" */
	public static String formatSize(long size){
	  // The first three factors multiply in int (1073741824 fits), and the last is a long literal,
	  // so the step past the int range happens in long arithmetic.
	  final long TB = 1024*1024*1024*1024L;
	  final long GB = 1024*1024*1024;
	  final long MB = 1024*1024;
	  final long KB = 1024;
	  final long B  = 1;
		 
	  String[] units = { "TB", "GB", "MB", "KB", "B" };
	  long[] divider = { TB, GB, MB, KB, B };
	  // Zero and negative sizes throw, so callers must check a value before formatting an empty or
	  // a full volume.
	  if( size<1 ){
	    throw new IllegalArgumentException( "Invalid file size: "+size );
	  }
	  String result = null;
	  // The dividers run from largest to smallest, and the first one not above size wins. For
	  // example, 1610612736 bytes skips TB, meets GB and gives "1.5 GB". Since size is at least 1,
	  // the B entry always matches, so result is never null on return.
	  for( int i=0; i<divider.length; i++ ){
	    long d = divider[i];
	    if( size>=d ){
	      result = formatValue( size, d, units[i] );
	      break;
	    }
	  }
	  return result;
	}
	private static String formatValue( long size, long divider, String unitName ){
	  // Dividing in double keeps the fraction. For B the value is shown as it is, so 512 gives
	  // "512.0 B". String.format uses the default locale, so the decimal separator may be a comma.
	  double result = divider>1 ? (double) size / (double) divider : (double) size;
	  return String.format("%.1f %s", result, unitName);
	}
	
	/* Scales a value to KB, MB or GB by whole divisions and groups its digits with commas */
	public static String formatGroupedSize(long fileSize){
	  final long KB = 1024;
	  final long MB = KB * 1024;
	  final long GB = MB * 1024;
	  long value = fileSize;
	  String suffix = null;
	  // Each step divides by 1024 with integer division and drops the remainder. For example,
	  // 1072693248 gives 1047552 KB, then 1023 MB, which stays below 1024, so the suffix is MB.
	  // Values under 1024 get no suffix at all.
	  if(value>=KB){
	    suffix = "KB";
	    value /= KB;
	    if(value>=KB){
	      suffix = "MB";
	      value /= KB;
	      if( value >= KB ){
	        suffix="GB";
	        value /= KB;
	      }
	    }
	  }
	  StringBuilder resultBuffer = new StringBuilder( Long.toString(value) );
	  // Commas are inserted from the right every three digits. "1023" has offset 1 and becomes
	  // "1,023". The suffix is then appended without a space, giving "1,023MB".
	  int commaOffset = resultBuffer.length() - 3;
	  while (commaOffset > 0) {
	    resultBuffer.insert(commaOffset, ',');
	    commaOffset -= 3;
	  }
	  if(suffix!=null)resultBuffer.append(suffix);
	  return resultBuffer.toString();
	}

	
	/**
	 * Reads the RAM figures, fills the RAM labels at once and starts a thread that moves ramBar
	 * toward the new percentage. It runs on the refresh cycle started in onCreateView. Any
	 * exception, including the one from a null activity once the fragment is detached, is logged
	 * and leaves the labels as they were.
	 */
	public void updateRamInfo(){

		try {
			
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) this.getActivity().
					getSystemService(Context.ACTIVITY_SERVICE);

			// MemoryInfo.totalMem is only used from JELLY_BEAN on. Older systems take the
			// /proc/meminfo path instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				activityManager.getMemoryInfo(mi);
				// Dividing bytes by 1048576 (1024*1024) truncates, so both figures are whole MB
				// and ramUsed is their difference.
				long availableRam = mi.availMem / 1048576L;
				freeRamMb = availableRam;
				long totalRam = mi.totalMem / 1048576L;
				long ramUsed = totalRam - availableRam;
				// For example, 3800 MB total with 1900 MB free gives 100*1900/3800 = 50.
				// Multiplying before dividing keeps the integer percentage from collapsing to 0. A
				// zero total throws ArithmeticException, which the outer RuntimeException catch
				// logs.
				final int ramPercent = (int) (100L * (totalRam - availableRam) / totalRam); 
	
				ramBar.setVisibility(View.VISIBLE);
				ramBar.setMax(100); 
		
				// The bar steps one percent every 30 ms from its last position toward the new
				// value, upward or downward. An ascending run leaves ramProgress at ramPercent + 1 and
				// a descending run at ramPercent - 1, and the next refresh starts from there.
				if(ramProgress<=ramPercent){
					
					// Every call starts a new thread. The loop posts the current step, sleeps 30
					// ms and advances, and stops once ramProgress passes ramPercent. Going from 0
					// to 50 therefore takes 51 steps, about 1.5 s.
					new Thread(new Runnable() {
						public void run() {
							try {
							
								while (ramProgress <= ramPercent) {
									uiHandler.post(new Runnable() {
										
										public void run() {
											
											// This runs later on uiHandler's thread and reads
											// ramProgress when it runs, not when it was posted, so
											// a step may show a value the loop has already moved
											// past.
											ramBar.setProgress(ramProgress);
											ramPercentText.setText(ramProgress+"%");
										}
									});

									try {
										Thread.sleep(30);
									} 
									catch (InterruptedException e) {
										e.printStackTrace();
									}
									catch (ActivityNotFoundException e) {
								        Log.e("exception", "" + e);
								}catch (IllegalStateException e) {
						            Log.e("exception", "" + e);
						            
								}catch (IllegalArgumentException e) {
						            Log.e("exception", "" + e);
						            
								}catch (SecurityException e) {
						            Log.e("exception", "" + e);
						            
								}catch (NullPointerException e) {
						            Log.e("exception", "" + e);
						          
								} catch (Exception e) {
						            Log.e("exception", "" + e);
						           
								}
								ramProgress++;
								
							}
						}
						catch (ActivityNotFoundException e) {
					        Log.e("exception", "" + e);
					}catch (IllegalStateException e) {
			            Log.e("exception", "" + e);
			            
					}catch (IllegalArgumentException e) {
			            Log.e("exception", "" + e);
			            
					}catch (SecurityException e) {
			            Log.e("exception", "" + e);
			            
					}catch (NullPointerException e) {
			            Log.e("exception", "" + e);
			          
					} catch (Exception e) {
			            Log.e("exception", "" + e);
			           
					}
					}
					  }).start();
					
					}
					else {
						new Thread(new Runnable() {
							public void run() {
								try {
								// With unchanged RAM the direction alternates. After an upward run
								// to 50, ramProgress is 51, so the next call comes here and shows
								// 51 and 50, ending at 49. The call after that goes upward again
								// from 49. The bar therefore moves one step around the value each
								// second.
								while (ramProgress >= ramPercent) {
									uiHandler.post(new Runnable() {
										
										public void run() {
											
											ramBar.setProgress(ramProgress);
											ramPercentText.setText(ramProgress+"%");
										}
									});

									try {
										Thread.sleep(30);
									} 
									catch (InterruptedException e) {
										e.printStackTrace();
									}
									catch (ActivityNotFoundException e) {
								        Log.e("exception", "" + e);
								}catch (IllegalStateException e) {
						            Log.e("exception", "" + e);
						           
								}catch (IllegalArgumentException e) {
						            Log.e("exception", "" + e);
						           
								}catch (SecurityException e) {
						            Log.e("exception", "" + e);
						            
								}catch (NullPointerException e) {
						            Log.e("exception", "" + e);
						           
								} catch (Exception e) {
						            Log.e("exception", "" + e);
						          
								}
									ramProgress--;
								}
							}
							catch (ActivityNotFoundException e) {
						        Log.e("exception", "" + e);
						}catch (IllegalStateException e) {
				            Log.e("exception", "" + e);
				            
						}catch (IllegalArgumentException e) {
				            Log.e("exception", "" + e);
				            
						}catch (SecurityException e) {
				            Log.e("exception", "" + e);
				           
						}catch (NullPointerException e) {
				            Log.e("exception", "" + e);
				          
						} catch (Exception e) {
				            Log.e("exception", "" + e);
				            
						}
						  }
						  }).start();
						}


					// The labels get the final figures right away while the bar catches up on its
					// thread.
					ramUsedText.setText(ramUsed +" MB");
					ramValueText.setText( getString(R.string.total)+ totalRam+ " MB\n" + getString(R.string.free)+ availableRam+" MB");
			}
			else {
				// Only the total comes from the file on this path; the available figure still
				// comes from MemoryInfo.
				updateRamInfoFromProc();
			}
		}
		
		catch (SecurityException e) {
            Log.e("exception", "" + e);
           
		}catch (IllegalArgumentException e) {
            Log.e("exception", "" + e);
           
		}catch (ActivityNotFoundException e) {
            Log.e("exception", "" + e);
            
		}catch (NullPointerException e) {
            Log.e("exception", "" + e);
           
		}catch (RuntimeException e) {
            Log.e("exception", "" + e);
           
		} catch (Exception e) {
            Log.e("exception", "" + e);
            
		}
	}
				
	/* Used on API 15 and lower: reads the total RAM from /proc/meminfo */
	public void updateRamInfoFromProc() {

		try {
			ActivityManager activityManager = (ActivityManager) this.getActivity().
					getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			
			// Kept in MB and multiplied by 1024 later so that it can be subtracted from the total
			// in kB.
			availableRamMb = (int) (memoryInfo.availMem / 1048576L);
			File file = new File("/proc/meminfo");
			// If /proc/meminfo is missing, nothing on screen changes.
			if (file.exists()) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(file));
					String readLine;
					// Reads to the end of the file, so if several lines contain MemTotal the last
					// one wins.
					while ((readLine = br.readLine()) != null) {
						if (readLine.contains("MemTotal")) {
							// A line such as "MemTotal:        2048000 kB" is cut before " kB",
							// then after the colon, and its whitespace is removed, leaving
							// "2048000" for parseInt. A line in another shape makes parseInt throw
							// NumberFormatException, which the outer IllegalArgumentException
							// catch logs.
							String totMem = readLine.split(" kB")[0];
							totalRamKb = Integer.parseInt(totMem.substring(totMem.indexOf(":") + 1).replaceAll("\\s",""));
						}
					}
						// Used memory in kB. For example, 2048000 kB total
						// with 500 MB free gives 2048000 - 512000 = 1536000.
						final int usedRamKb = (totalRamKb - availableRamMb * 1024) ;
												
						// With no MemTotal line and no earlier value, totalRamKb is 0 and this
						// division throws ArithmeticException. The bar and labels are then
						// skipped, and the outer RuntimeException catch logs it.
						final int ramPercent = usedRamKb * 100 / totalRamKb;
				
				ramBar.setVisibility(View.VISIBLE);
				ramBar.setMax(100); 
				
				// This uses the same upward and downward stepping as updateRamInfo, driven by the
				// shared ramProgress counter.
				if(ramProgress<=ramPercent){
				
				new Thread(new Runnable() {
					public void run() {
						try {
						
							while (ramProgress <= ramPercent) {
								uiHandler.post(new Runnable() {
									
									public void run() {
										
										ramBar.setProgress(ramProgress);
										ramPercentText.setText(ramProgress+"%");
									}
								});

								try {
									Thread.sleep(30);
								} 
								catch (InterruptedException e) {
									e.printStackTrace();
								}
								catch (ActivityNotFoundException e) {
							        Log.e("exception", "" + e);
							}catch (IllegalStateException e) {
					            Log.e("exception", "" + e);
					            
							}catch (IllegalArgumentException e) {
					            Log.e("exception", "" + e);
					            
							}catch (SecurityException e) {
					            Log.e("exception", "" + e);
					            
							}catch (NullPointerException e) {
					            Log.e("exception", "" + e);
					        
							} catch (Exception e) {
					            Log.e("exception", "" + e);
					        
							}
							ramProgress++;
						}
					}
					catch (ActivityNotFoundException e) {
				        Log.e("exception", "" + e);
				}catch (IllegalStateException e) {
		            Log.e("exception", "" + e);
		            
				}catch (IllegalArgumentException e) {
		            Log.e("exception", "" + e);
		            
				}catch (SecurityException e) {
		            Log.e("exception", "" + e);
		            
				}catch (NullPointerException e) {
		            Log.e("exception", "" + e);
		           
				} catch (Exception e) {
		            Log.e("exception", "" + e);
		           
				}
				}
				  }).start();
				
				}
				else {
					new Thread(new Runnable() {
						public void run() {
							try {
							while (ramProgress >= ramPercent) {
								uiHandler.post(new Runnable() {
									
									public void run() {
										
										ramBar.setProgress(ramProgress);
										ramPercentText.setText(ramProgress+"%");
									}
								});

								try {
									Thread.sleep(30);
								} 
								catch (InterruptedException e) {
									e.printStackTrace();
								}
								catch (ActivityNotFoundException e) {
							        Log.e("exception", "" + e);
							}catch (IllegalStateException e) {
					            Log.e("exception", "" + e);
					           
							}catch (IllegalArgumentException e) {
					            Log.e("exception", "" + e);
					           
							}catch (SecurityException e) {
					            Log.e("exception", "" + e);
					            
							}catch (NullPointerException e) {
					            Log.e("exception", "" + e);
					           
							} catch (Exception e) {
					            Log.e("exception", "" + e);
					          
							}
							ramProgress--;
							}
						}
						catch (ActivityNotFoundException e) {
					        Log.e("exception", "" + e);
					}catch (IllegalStateException e) {
			            Log.e("exception", "" + e);
			            
					}catch (IllegalArgumentException e) {
			            Log.e("exception", "" + e);
			            
					}catch (SecurityException e) {
			            Log.e("exception", "" + e);
			           
					}catch (NullPointerException e) {
			            Log.e("exception", "" + e);
			          
					} catch (Exception e) {
			            Log.e("exception", "" + e);
			            
					}
					  }
					  }).start();
					}

						
						// Converts kB back to bytes in long before formatting. formatGroupedSize
						// truncates at each step, so a 1536000 kB used figure and a 2048000 kB
						// total both show as "1GB", while the free figure stays in whole MB.
						ramUsedText.setText(formatGroupedSize(usedRamKb * 1024L));
						ramValueText.setText(getString(R.string.total) + formatGroupedSize(totalRamKb * 1024L) + "\n" + 
					getString(R.string.free) + availableRamMb + " MB");

						
						
						if (br != null) {
							br.close();
						}
				} catch (IOException e) {
			        Log.e("exception", "" + e);
			}
			} 
		}
		
		catch (SecurityException e) {
            Log.e("exception", "" + e);
            
		}catch (IllegalArgumentException e) {
            Log.e("exception", "" + e);
           
		}catch (ActivityNotFoundException e) {
            Log.e("exception", "" + e);
            
		}catch (NullPointerException e) {
            Log.e("exception", "" + e);
          
		}catch (RuntimeException e) {
            Log.e("exception", "" + e);
           
		} catch (Exception e) {
            Log.e("exception", "" + e);
            
		}
		
	}
		
	/**
	 * Binds the views, schedules the first RAM refresh one second later and fills the storage
	 * figures once. The RAM labels keep their layout text until that first refresh runs.
	 */
	@Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_memory, container, false);

		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		ramValueText = (TextView) view.findViewById(R.id.textRamValue);
		ramPercentText = (TextView) view.findViewById(R.id.textPercentRam);
		ramUsedText = (TextView) view.findViewById(R.id.textUsedRam);
		
		internalValueText = (TextView) view.findViewById(R.id.textInternalValue);
		externalValueText = (TextView) view.findViewById(R.id.textExternalValue);
		
		internalPercentText = (TextView) view.findViewById(R.id.textPercentInt);
		externalPercentText = (TextView) view.findViewById(R.id.textPercentExt);
		
		internalUsedText = (TextView) view.findViewById(R.id.textUsedInt);
		externalUsedText = (TextView) view.findViewById(R.id.textUsedExt);
		
		externalBar = (ProgressBar) view.findViewById(R.id.extBar);
		internalBar = (ProgressBar) view.findViewById(R.id.intBar);
		ramBar = (ProgressBar) view.findViewById(R.id.ramBar);
		
				// The runnable reposts itself after each updateRamInfo, giving a refresh about
				// every second on refreshHandler's thread. updateRamInfo logs its own exceptions,
				// so the repost is still reached after a read that failed.
				refreshHandler.postDelayed(new Runnable() {
					public void run() {
						try {
					updateRamInfo();
					refreshHandler.postDelayed(this, 1000);
				} 
					catch (ActivityNotFoundException e) {
				        Log.e("exception", "" + e);
				}catch (IllegalStateException e) {
		            Log.e("exception", "" + e);
		           
				}catch (IllegalArgumentException e) {
		            Log.e("exception", "" + e);
		            
				}catch (SecurityException e) {
		            Log.e("exception", "" + e);
		           
				}catch (NullPointerException e) {
		            Log.e("exception", "" + e);
		           
				} catch (Exception e) {
		            Log.e("exception", "" + e);
		           
				}
				}
				}, 1000);
				// Storage is read only here, so its bars and labels stay as they were when the
				// view was created.
				updateStorageInfo();
		return view;
		
	}

	/* Ends the refresh cycle that onCreateView started for this view */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Passing null removes every pending callback and message on refreshHandler, including the
		// next scheduled refresh.
		refreshHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Fills the external row and then the internal row in two separate try blocks, so a failure in
	 * the external part still lets the internal figures appear. Each row gets its labels at once
	 * and an animated bar driven by its own thread and counter.
	 */
	public void updateStorageInfo(){
		
		try {
		/* Check whether the external storage is mounted */
		boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
		// External volumes are found by listing /mnt and matching each entry by path against two
		// fixed mount points. If external storage is mounted but /mnt is absent or holds neither
		// entry, the external row keeps its layout text.
		File folder = new File("/mnt");
		File extSdCard = new File("/mnt/extSdCard");
		File sdcard = new File("/mnt/sdcard");
		if(folder.exists() && folder.isDirectory())
	    {
	        File[] listfile = folder.listFiles();
	        if(listfile!=null && listfile.length>0)
	        {
	            for (File file : listfile){
	                if(file.equals(extSdCard)) {
	                	StatFs stat = new StatFs(file.getAbsolutePath());
		// The block count is cast to long before multiplying, so sizes past 2 GB do not overflow
		// int.
		long availableExtMemory = (long) stat.getAvailableBlocks()*stat.getBlockSize();
		long totalExtMemory = (long) stat.getBlockCount()* stat.getBlockSize();
		long extUsed = totalExtMemory - availableExtMemory;
			
		/* To get the percentage of the external storage and calculate its percentage. */
		if(totalExtMemory>0){
		// For example, 32 GB total with 8 GB used gives 100*8/32 = 25.
		final int extSdCardPercent = (int) (100L * extUsed / totalExtMemory);
		
		externalBar.setVisibility(View.VISIBLE);
		externalBar.setMax(100); 
		
		// extSdProgress only rises here, so a later call with a lower percentage starts no steps
		// and the bar keeps its old position.
		new Thread(new Runnable() {
			public void run() {
				try {
				while (extSdProgress <= extSdCardPercent) {
					uiHandler.post(new Runnable() {
						
						public void run() {
		
							externalBar.setProgress(extSdProgress);
							externalPercentText.setText(extSdProgress+"%");
	
						}
					});
					try {
						Thread.sleep(30);
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
					catch (ActivityNotFoundException e) {
				        Log.e("exception", "" + e);
				}catch (IllegalStateException e) {
		            Log.e("exception", "" + e);
		            
				}catch (IllegalArgumentException e) {
		            Log.e("exception", "" + e);
		            
				}catch (SecurityException e) {
		            Log.e("exception", "" + e);
		           
				}catch (NullPointerException e) {
		            Log.e("exception", "" + e);
		          
				} catch (Exception e) {
		            Log.e("exception", "" + e);
		            
				}
					extSdProgress++;
				}
			}
			catch (ActivityNotFoundException e) {
				Log.e("exception", "" + e);
	}catch (IllegalStateException e) {
		Log.e("exception", "" + e);
		
	}catch (IllegalArgumentException e) {
		Log.e("exception", "" + e);
		
	}catch (SecurityException e) {
		Log.e("exception", "" + e);
	 
	}catch (NullPointerException e) {
		Log.e("exception", "" + e);
	 
	} catch (Exception e) {
		Log.e("exception", "" + e);
	 
	}
	}
	}).start();
		
		// The percentage label is set to the final value at once. The thread's posts then
		// overwrite it, counting up from the counter until they reach the same number.
		externalPercentText.setText(extSdCardPercent+"%");
		// formatSize rejects values below 1, so a full volume shows its free space as "0.0 B". A
		// volume with nothing used throws IllegalArgumentException here, the handler logs it, and
		// the remaining labels keep their earlier text.
		externalUsedText.setText(formatSize(extUsed));
		externalValueText.setText(getString(R.string.total)+formatSize(totalExtMemory)+"\n"+getString(R.string.free)+(availableExtMemory > 0 ? formatSize(availableExtMemory) : "0.0 B"));
		// Only this branch leaves the loop. So when /mnt/extSdCard has a non-zero size, its
		// figures end up on the external row whatever the listing order, replacing any written
		// earlier for /mnt/sdcard.
		break;
		}
		else {
			// A zero-size volume shows the not-found and na texts with an empty bar, and the loop
			// goes on to the next entry.
			externalBar.setVisibility(View.VISIBLE);
			externalBar.setMax(100);
			externalBar.setProgress(0);
			externalValueText.setText(R.string.sdnotfound);
			externalPercentText.setText(R.string.na);
		}
	              
	                }
	                else if(file.equals(sdcard)) {
	                	// This repeats the extSdCard calculation with its own counter,
	                	// sdCardProgress, but without a break. A later /mnt/extSdCard entry can
	                	// therefore still replace these figures.
	                	StatFs stat = new StatFs(file.getAbsolutePath());
	                	long availableExtMemory = (long) stat.getAvailableBlocks()*stat.getBlockSize();
	                	long totalExtMemory = (long) stat.getBlockCount()* stat.getBlockSize();
	                	long extUsed = totalExtMemory - availableExtMemory;
	                		
	                	/* To get the percentage of the external storage and calculate its percentage. */
	                	if(totalExtMemory>0){
	                	final int sdCardPercent = (int) (100L * extUsed / totalExtMemory);
	 
	                	externalBar.setVisibility(View.VISIBLE);
	                	externalBar.setMax(100); 
	                	
	                	new Thread(new Runnable() {
	                		public void run() {
	                			try {
	                			while (sdCardProgress <= sdCardPercent) {
	                				uiHandler.post(new Runnable() {
	                					
	                					public void run() {
	                						externalBar.setProgress(sdCardProgress);
	                						externalPercentText.setText(sdCardProgress+"%");
	                
	                					}
	                				});
	                				try {
	                					Thread.sleep(30);
	                				} 
	                				catch (InterruptedException e) {
	                					e.printStackTrace();
	                				}
									catch (ActivityNotFoundException ex) {
								        Log.e("exception", "" + ex);
								}catch (IllegalStateException ex) {
						            Log.e("exception", "" + ex);
						            
								}catch (IllegalArgumentException ex) {
						            Log.e("exception", "" + ex);
						            
								}catch (SecurityException ex) {
						            Log.e("exception", "" + ex);
						           
								}catch (NullPointerException ex) {
						            Log.e("exception", "" + ex);
						          
								} catch (Exception ex) {
						            Log.e("exception", "" + ex);
						           
								}
	                				sdCardProgress++;
	                			}
	                		}
	                		catch (ActivityNotFoundException e) {
						        Log.e("exception", "" + e);
						}catch (IllegalStateException e) {
				            Log.e("exception", "" + e);
				            
						}catch (IllegalArgumentException e) {
				            Log.e("exception", "" + e);
				           
						}catch (SecurityException e) {
				            Log.e("exception", "" + e);
				            
						}catch (NullPointerException e) {
				            Log.e("exception", "" + e);
				          
						} catch (Exception e) {
				            Log.e("exception", "" + e);
				            
						}
	                	}
	                  }).start();
	                	
	                	externalPercentText.setText(sdCardPercent+"%");
	                	externalUsedText.setText(formatSize(extUsed));
	                	externalValueText.setText(getString(R.string.total)+formatSize(totalExtMemory)+"\n"+getString(R.string.free)+(availableExtMemory > 0 ? formatSize(availableExtMemory) : "0.0 B"));
	                	
													}
	                	else {
	           				externalBar.setVisibility(View.VISIBLE);
	           				externalBar.setMax(100);
	           				externalBar.setProgress(0);
	           				externalValueText.setText(R.string.sdnotfound);
	           				externalPercentText.setText(R.string.na);
	           				}
	}
	           
	   }
	   }
	   }
		}
	   else {
				// Reached when the external storage state is anything other than mounted.
				externalBar.setVisibility(View.VISIBLE);
				externalBar.setMax(100);
				externalBar.setProgress(0);
				externalValueText.setText(R.string.sdnotfound);
				externalPercentText.setText(R.string.na);
				}
	}
	catch (SecurityException e) {
        Log.e("exception", "" + e);
       
	}catch (IllegalArgumentException e) {
        Log.e("exception", "" + e);
       
	}catch (ActivityNotFoundException e) {
        Log.e("exception", "" + e);
        
	}catch (NullPointerException e) {
        Log.e("exception", "" + e);
       
	}catch (RuntimeException e) {
        Log.e("exception", "" + e);
       
	} catch (Exception e) {
        Log.e("exception", "" + e);
        
	}
	// Internal storage is measured on the data directory, in its own try block after the external
	// part.
	try{
		File dataFile = Environment.getDataDirectory();
		StatFs stat = new StatFs(dataFile.getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long availableIntMemory = (long) stat.getAvailableBlocks()*blockSize;
		long totalIntMemory = (long) stat.getBlockCount()* blockSize;
		long intUsed = totalIntMemory - availableIntMemory;
		// A zero block count makes this division throw ArithmeticException, which the
		// RuntimeException catch logs before the bar or the labels change.
		final int internalPercent = (int) (100L * intUsed / totalIntMemory);

		internalBar.setVisibility(View.VISIBLE);
		internalBar.setMax(100); 
		
		// Counts internalProgress up to internalPercent in 30 ms steps. There is no downward
		// branch for this bar.
		new Thread(new Runnable() {
			public void run() {
				try {
				while (internalProgress <= internalPercent) {
					uiHandler.post(new Runnable() {
						
						public void run() {
		
							internalBar.setProgress(internalProgress);
							internalPercentText.setText(internalProgress+"%");
						}
					});
					try {
						Thread.sleep(30);
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					catch (ActivityNotFoundException e) {
				        Log.e("exception", "" + e);
				}catch (IllegalStateException e) {
		            Log.e("exception", "" + e);
		            
				}catch (IllegalArgumentException e) {
		            Log.e("exception", "" + e);
		           
				}catch (SecurityException e) {
		            Log.e("exception", "" + e);
		           
				}catch (NullPointerException e) {
		            Log.e("exception", "" + e);
		           
				} catch (Exception e) {
		            Log.e("exception", "" + e);
		            
				}
					internalProgress++;
				}
			}
			catch (ActivityNotFoundException e) {
		        Log.e("exception", "" + e);
		}catch (IllegalStateException e) {
            Log.e("exception", "" + e);
            
		}catch (IllegalArgumentException e) {
            Log.e("exception", "" + e);
            
		}catch (SecurityException e) {
            Log.e("exception", "" + e);
            
		}catch (NullPointerException e) {
            Log.e("exception", "" + e);
         
		} catch (Exception e) {
            Log.e("exception", "" + e);
            
		}
	}
	}).start();
	
		internalPercentText.setText(internalPercent+"%");
		// A data volume with nothing used makes formatSize throw here, after the percentage is
		// already shown, so the used and total labels keep their earlier text.
		internalUsedText.setText(formatSize(intUsed));
		internalValueText.setText(getString(R.string.total)+formatSize(totalIntMemory)+"\n"+getString(R.string.free)+(availableIntMemory > 0 ? formatSize(availableIntMemory) : "0.0 B"));
	}
	catch (SecurityException e) {
        Log.e("exception", "" + e);
       
	}catch (IllegalArgumentException e) {
        Log.e("exception", "" + e);
       
	}catch (ActivityNotFoundException e) {
        Log.e("exception", "" + e);
        
	}catch (NullPointerException e) {
        Log.e("exception", "" + e);
       
	}catch (RuntimeException e) {
        Log.e("exception", "" + e);
       
	} catch (Exception e) {
        Log.e("exception", "" + e);
        
	}
}
   
    
}
