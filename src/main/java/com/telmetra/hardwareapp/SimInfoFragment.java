/*
 * Shows the device's SIM, phone, signal and network details on one screen. onCreateView inflates
 * the layout, binds the text views and fills in the Wi-Fi rows, the network type and the IP
 * addresses right away. On API 23 and later, onStart checks READ_PHONE_STATE. If it is held,
 * onStart runs loadImei, loadPhoneNumber and loadSimDetails in that order; if not, it asks for it
 * through a dialog and request code 1. The telephonyManager field set in onCreateView is shared by
 * these loaders and by onResume and onPause, which switch the signal listener on and off.
 * SignalStrengthListener turns each strength update into a dBm, ASU and rating line in signalView.
 */
package com.telmetra.hardwareapp;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * The loadImei, loadPhoneNumber and loadSimDetails methods each catch their own exceptions and log
 * them. A missing SIM, permission or activity therefore shows the nosim text or leaves a view
 * unchanged instead of escaping to the caller.
 */
public class SimInfoFragment extends android.support.v4.app.Fragment {

    /**
     * Set in onCreateView and set again by loadSimDetails and loadPhoneNumber. loadImei, onResume
     * and onPause use it without looking it up, so it must already be set when they run.
     */
    TelephonyManager telephonyManager;
	/**
	 * Created anew by loadPhoneNumber and again by loadSimDetails, and only the second one is
	 * registered with listen(). onResume and onPause pass whichever instance the field holds at
	 * that moment.
	 */
	SignalStrengthListener signalListener;

    private TextView imeiView ;
    private TextView operatorView ;
    private TextView serialView ;
    private TextView countryView ;
    private TextView signalView ;
    private TextView roamingView ;
    private TextView networkView ;
    private TextView phoneNumberView;
    private TextView ipAddressView;
    private TextView wifiBssidNameView;
    private TextView wifiBssidView;
    private TextView wifiMacView;
    private TextView wifiLinkView;
    private TextView wifiMacNameView;
    private TextView wifiLinkNameView;
    /**
     * Rows that hold the BSSID, MAC and link-speed label/value pairs. onCreateView sets them
     * visible only when Wi-Fi reports a BSSID.
     */
    private View bssidRow;
    private View macRow;
    private View linkRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View convertView = inflater.inflate(R.layout.activity_sim, container, false);
        imeiView = (TextView) convertView.findViewById(R.id.textSIMImei);
        operatorView = (TextView) convertView.findViewById(R.id.textSIMOperator);
        serialView = (TextView) convertView.findViewById(R.id.textSIMSerial);
        countryView = (TextView) convertView.findViewById(R.id.textSIMCountry);
        signalView = (TextView) convertView.findViewById(R.id.textSIMSignal);
        roamingView = (TextView) convertView.findViewById(R.id.textSIMRoaming);
        networkView = (TextView) convertView.findViewById(R.id.textSIMNetwork);

        ipAddressView = (TextView) convertView.findViewById(R.id.textSIMIpaddress);
        phoneNumberView = (TextView) convertView.findViewById(R.id.textSIMPhoneNumber);

        wifiBssidNameView = (TextView) convertView.findViewById(R.id.textWifiBssidNm);
        wifiBssidView = (TextView) convertView.findViewById(R.id.textWifiBssidVal);
        wifiMacNameView = (TextView) convertView.findViewById(R.id.textWifiMacNm);
        wifiMacView = (TextView) convertView.findViewById(R.id.textWifiMacVal);
        wifiLinkNameView = (TextView) convertView.findViewById(R.id.textWifiLinkNm);
        wifiLinkView = (TextView) convertView.findViewById(R.id.textWifiLinkVal);

        bssidRow = convertView.findViewById(R.id.v10);
        macRow = convertView.findViewById(R.id.v11);
        linkRow = convertView.findViewById(R.id.v12);

        // Stored now so that loadImei, run later from onStart or the permission callback, finds it
        // already set.
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String networkType = getNetworkType(getActivity());
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // getBSSID() is null when Wi-Fi is not associated with an access point. In that case the
        // three rows keep whatever visibility the layout gives them.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo.getBSSID() != null) {
            wifiBssidNameView.setText(R.string.bssid);
            wifiBssidView.setText(wifiInfo.getBSSID());
            bssidRow.setVisibility(View.VISIBLE);
            wifiMacNameView.setText(R.string.macaddress);
            wifiMacView.setText(wifiInfo.getMacAddress());
            macRow.setVisibility(View.VISIBLE);
            wifiLinkNameView.setText(R.string.linkspeed);
            // getLinkSpeed() is in Mbps, so a reading of 72 shows as "72 Mbps".
            wifiLinkView.setText(Integer.toString(wifiInfo.getLinkSpeed()) + " Mbps");
            linkRow.setVisibility(View.VISIBLE);
        }
        networkView.setText(networkType);
        // Neither address getter returns null; both fall back to the ipnotfound string.
        String ipAddress = getIpAddress(true);
        ipAddressView.setText(ipAddress + " (IPv4)");
        // The IPv6 line comes from getIpv6Address, not getIpAddress(false). It is neither
        // upper-cased nor stripped of a zone suffix.
        String ipV6Address = getIpv6Address();
        ipAddressView.append("\n"+ ipV6Address + " (IPv6)");
		return convertView;
	}

    /**
     * Registers a new signal listener, then fills the operator, serial and country fields. Each
     * field has its own try, so a failure in one still lets the others be set. A null result from
     * a getter throws an NPE at equals and is shown as nosim, the same as an empty result. The
     * outer catches only see failures outside the three inner blocks, such as from getActivity()
     * or listen().
     */
    public void loadSimDetails()
    {
        try
        {
			signalListener = new SignalStrengthListener();
			telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// Updates start arriving at SignalStrengthListener from here. onPause unregisters
			// whatever the signalListener field then holds.
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            try{
                String operatorName = telephonyManager.getNetworkOperatorName();
                // An empty operator name is taken to mean no SIM. Signal and phone number are then
                // overwritten with nosim too, even if loadPhoneNumber filled the number just
                // before.
                if(operatorName.equals(""))
                {
                    operatorView.setText(R.string.nosim);
                    signalView.setText(R.string.nosim);
                    phoneNumberView.setText(R.string.nosim);
                }
                else
                    operatorView.setText(operatorName.toUpperCase());
            } catch (NullPointerException npe){
                Log.e("SIM1 Err:",""+npe);
                operatorView.setText(R.string.nosim);
            } catch (Exception e){
                Log.e("exception",""+e);
                operatorView.setText(R.string.nosim);
            }

            try{
			  // A SecurityException from this getter is not an NPE, so it reaches the generic
			  // catch and also shows nosim.
			  String serialNumber =  telephonyManager.getSimSerialNumber();
                if(serialNumber.equals(""))
                    serialView.setText(R.string.nosim);
                else
                    serialView.setText(serialNumber );
            } catch (NullPointerException npe){
                serialView.setText(R.string.nosim);
            } catch (Exception e){
                Log.e("exception",""+e);
                serialView.setText(R.string.nosim);
            }

            try{
                // Same pattern as the serial: empty, null and failure all end as nosim.
                String countryName =  telephonyManager.getSimCountryIso();
                if(countryName.equals(""))
                    countryView.setText(R.string.nosim);
                else
                    countryView.setText(countryName );
            } catch (NullPointerException npe){
                countryView.setText(R.string.nosim);
            } catch (Exception e){
                Log.e("exception",""+e);
                countryView.setText(R.string.nosim);
            }
        }catch (NullPointerException npe){
            // Only an NPE at this level resets all five SIM-related views to nosim. The other
            // exception types below just log and leave the views as they were.
            Log.e("SIM2 Err:",""+npe);
            operatorView.setText(R.string.nosim);
            serialView.setText(R.string.nosim);
            countryView.setText(R.string.nosim);
            signalView.setText(R.string.nosim);
            phoneNumberView.setText(R.string.nosim);
        }
        catch (SecurityException e) {
            Log.e("exception",""+e);
        } catch (IllegalArgumentException e) {
            Log.e("exception",""+e);
        } catch (ActivityNotFoundException e) {
            Log.e("exception",""+e);
        } catch (RuntimeException e) {
            Log.e("exception",""+e);
        } catch (Exception e) {
            Log.e("exception",""+e);
        }
    }

    /**
     * From API 23 two slots, 0 and 1, are read and shown one per line, the second only when it has
     * an id. Older releases have only
     * the single-slot getDeviceId(). Any exception is logged and leaves imeiView as it was.
     */
    public void loadImei()
    {
        try
        {
			// getDeviceId(int) exists only from API 23, so older releases take the else branch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
                // These inner catches log and return normally, so the outer catches only ever see
                // failures from the else branch.
                try{
                    String imei = telephonyManager.getDeviceId(0);
                    String imei2 = telephonyManager.getDeviceId(1);

                    // Slot 0 replaces the text, and slot 1 is appended on a new line, giving two
                    // lines when both slots report an id.
                    imeiView.setText(imei);
                    if (imei2 != null) {
                        imeiView.append("\n"+imei2);
                    }
                }
                catch (SecurityException e) {
                    Log.e("exception",""+e);
                } catch (IllegalArgumentException e) {
                    Log.e("exception",""+e);
                } catch (ActivityNotFoundException e) {
                    Log.e("exception",""+e);
                } catch (NullPointerException e) {
                    Log.e("exception",""+e);
                } catch (RuntimeException e) {
                    Log.e("exception",""+e);
                } catch (Exception e) {
                    Log.e("exception",""+e);
                }
				
				
			}
			else
			{
				// Single-slot call for releases before API 23.
				String imei = telephonyManager.getDeviceId();
                imeiView.setText(imei);
			}
        }
        catch (SecurityException e) {
            Log.e("exception",""+e);
        } catch (IllegalArgumentException e) {
            Log.e("exception",""+e);
        } catch (ActivityNotFoundException e) {
            Log.e("exception",""+e);
        } catch (NullPointerException e) {
            Log.e("exception",""+e);
        } catch (RuntimeException e) {
            Log.e("exception",""+e);
        } catch (Exception e) {
            Log.e("exception",""+e);
        }
    }

    /**
     * Returns the host address of the first non-loopback IPv6 address found, over all interfaces.
     * Returns the ipnotfound string if there is none or the enumeration throws.
     */
    public String getIpv6Address(){

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIPAddr.nextElement();
                    // Link-local addresses count too. The host address is returned as the platform
                    // formats it, without the upper-casing that getIpAddress applies.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return getString(R.string.ipnotfound);

    }


    public String getIpAddress(boolean useIPv4) {
        try {
            // Collections.list copies each enumeration into a list so that it can be walked with
            // for-each.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress address : addrs) {
                    if (!address.isLoopbackAddress()) {
                        // Upper-casing leaves IPv4 digits unchanged but changes IPv6 hex digits
                        // and any zone name, for example fe80::1%wlan0 becomes FE80::1%WLAN0.
                        String sAddr = address.getHostAddress().toUpperCase();
                        // The family is decided from the text form through InetAddressUtils, not
                        // from the InetAddress subclass.
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // For FE80::1%WLAN0, delim is 7 and the result is FE80::1. An
                                // address with no '%' gives -1 and is returned whole.
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        }
        catch (SecurityException e) {
            Log.e("exception",""+e);
        } catch (IllegalArgumentException e) {
            Log.e("exception",""+e);
        } catch (ActivityNotFoundException e) {
            Log.e("exception",""+e);
        } catch (NullPointerException e) {
            Log.e("exception",""+e);
        } catch (RuntimeException e) {
            Log.e("exception",""+e);
        } catch (Exception e) {
            Log.e("exception",""+e);
        }
        return getString(R.string.ipnotfound);
    }

    /**
     * A null or empty line number looks for the account instead. showRoaming runs after a number
     * or account is shown, and also after an NPE. Any other exception skips it.
     */
    public void loadPhoneNumber()
    {
        try
        {
            // This listener replaces the field but is not registered here. loadSimDetails, which
            // onStart runs next, replaces it again and registers that one.
            signalListener = new SignalStrengthListener();
            telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNumber = telephonyManager.getLine1Number();
            // Null is tested first, so equals is never called on null.
            if(phoneNumber == null || phoneNumber.equals(""))
            {
                // no line number on the SIM, look for a Viber account instead
                loadAccountNumber();
            }
            else
                phoneNumberView.setText(phoneNumber);
            // Roaming is filled in whichever branch supplied the number or the account name.
            showRoaming();
        }
        catch (NullPointerException npe){
            // An NPE here, for example from a null activity, still tries showRoaming, which
            // catches and logs its own failure.
            Log.e("Viber Err:", "" + npe);
            showRoaming();
        }
        catch (SecurityException e) {
            Log.e("exception", "" + e);
        } catch (IllegalArgumentException e) {
            Log.e("exception", "" + e);
        } catch (ActivityNotFoundException e) {
            Log.e("exception", "" + e);
        } catch (RuntimeException e) {
            Log.e("exception", "" + e);
        } catch (Exception e) {
            Log.e("exception", "" + e);
        }

    }

    /**
     * Scans every account returned by AccountManager and keeps the name of the last one whose type
     * matches the checked type. With no match, the phone number view shows the unKnown string. Any
     * exception only logs, leaving the view as it was.
     */
    private void loadAccountNumber()
    {
        try{
            String mob="";
            AccountManager am = AccountManager.get(getActivity());
            Account[] accounts = am.getAccounts();
            for (Account acc : accounts) {
                // Later matches overwrite earlier ones, so with two such accounts the one listed
                // second wins.
                if (acc.type.equals("com.viber.voip")) {
                    mob = acc.name;
                }
            }
            if(mob.equals(""))
                phoneNumberView.setText(getString(R.string.unKnown));
            else
                phoneNumberView.setText(mob);
        }
        catch (SecurityException e) {
            Log.e("exception", "" + e);
        } catch (IllegalArgumentException e) {
            Log.e("exception", "" + e);
        } catch (ActivityNotFoundException e) {
            Log.e("exception", "" + e);
        } catch (NullPointerException e) {
            Log.e("exception", "" + e);
        } catch (RuntimeException e) {
            Log.e("exception", "" + e);
        } catch (Exception e) {
            Log.e("exception", "" + e);
        }
    }

    /**
     * Looks up TelephonyManager afresh instead of using the field, and writes roamingyes or
     * roamingno from isNetworkRoaming(). A failure only logs and leaves roamingView unchanged.
     */
    private void showRoaming()
    {
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            boolean isInRoaming = tm.isNetworkRoaming();
            if(isInRoaming)
            {
                roamingView.setText(R.string.roamingyes);
            }
            else
            {
                roamingView.setText(R.string.roamingno);
            }
        }
        catch (SecurityException e) {
            Log.e("exception",""+e);
        } catch (IllegalArgumentException e) {
            Log.e("exception",""+e);
        } catch (ActivityNotFoundException e) {
            Log.e("exception",""+e);
        } catch (NullPointerException e) {
            Log.e("exception",""+e);
        } catch (RuntimeException e) {
            Log.e("exception",""+e);
        } catch (Exception e) {
            Log.e("exception",""+e);
        }

    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Only request code 1, the one onStart passes to requestPermissions, is handled here; any
		// other code goes to the superclass.
		switch (requestCode) 
		{
			case 1:
			{
				// Runs the loaders once per granted entry. onStart asks for READ_PHONE_STATE
				// alone, so one grant means one run.
				for (int i = 0; i < permissions.length; i++) 
				{
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) 
					{
							// Same order as in onStart(). loadImei relies on telephonyManager already
							// being set, and loadSimDetails registers the listener last.
							loadImei();
							loadPhoneNumber();
							loadSimDetails();
							System.out.println("Permissions --> "+ "Permission Granted: " + permissions[i]);
					
					} 
					else if (grantResults[i] == PackageManager.PERMISSION_DENIED) 
					{
							// Any denied entry calls getActivity().finish(), so the details are never loaded
							// without the permission.
							getActivity().finish();
							System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
					}
				}
			}
			break;
			default:
			{
				super.onRequestPermissionsResult(requestCode,permissions,grantResults);
			}
			break;
		}
	}

    /**
     * Returns "WiFi (<SSID>)" or a generation plus subtype label for mobile data, or the subtype's
     * own name for one not listed. With no active, connected network it returns the
     * networknotconnected string. A connected network that is neither Wi-Fi nor mobile keeps
     * "Network Not Found", as does any exception.
     */
    public String getNetworkType(Context context) {
        // Fallback kept when the active network is connected but is neither Wi-Fi nor mobile, or
        // when anything below throws.
        String connectionStatus = "Network Not Found";
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Looked up before the network type is known, but only used in the Wi-Fi branch.
            WifiInfo wifiInfo = wm.getConnectionInfo();
            NetworkInfo activeNetwork  = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo() returns null when there is no default network. That case and
            // a network that is not yet connected both give the networknotconnected string.
            if (null != activeNetwork && activeNetwork.isConnected()) {
                if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    // The SSID is inserted exactly as WifiInfo returns it, inside "WiFi (" and
                    // ")".
                    connectionStatus = "WiFi ("+wifiInfo.getSSID()+")";
                } else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Known subtypes map to fixed labels; for example NETWORK_TYPE_LTE gives "4G
                    // LTE (Mobile)" and NETWORK_TYPE_EDGE gives "2G EDGE (Mobile)".
                    switch (activeNetwork.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            connectionStatus = "2G 1xRTT (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            connectionStatus = "2G CDMA (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            connectionStatus = "2G EDGE (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            connectionStatus = "3G EVDO_0 (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            connectionStatus = "3G EVDO_A (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            connectionStatus = "2G GPRS (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            connectionStatus = "3G HSDPA (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            connectionStatus = "3G HSPA (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            connectionStatus = "3G HSUPA (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            connectionStatus = "3G UMTS (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            connectionStatus = "3G  EHRDP(Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            connectionStatus = "3G EVDO_B (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            connectionStatus = "3G HSPAP (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            connectionStatus = "2G IDEN (Mobile)";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            connectionStatus = "4G LTE (Mobile)";
                            break;
                        // Mobile subtypes not listed above, including newer ones, show their
                        // own name.
                        default:
                            connectionStatus = activeNetwork.getSubtypeName() + " (Mobile)";
                    }
                }
            } else {
                // getString needs the fragment to be attached. If it throws, the catch keeps the
                // "Network Not Found" fallback.
                connectionStatus = getString(R.string.networknotconnected);
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return connectionStatus;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runtime permissions exist only from API 23. On older releases READ_PHONE_STATE comes
        // with the install, and the else branch runs the loaders directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int phoneStatePermission = getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

            List<String> permissionsNeeded = new ArrayList<String>();
            // Only READ_PHONE_STATE is checked. When it is already held, the loaders run at once
            // and the list stays empty, so no dialog is shown.
            if (phoneStatePermission != PackageManager.PERMISSION_GRANTED)
            {
                permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
            else
            {
                loadImei();
                loadPhoneNumber();
                loadSimDetails();
            }

            if(!permissionsNeeded.isEmpty())
            {
                // The dialog explains the request first. OK calls requestPermissions with code 1,
                // answered in onRequestPermissionsResult, and Cancel closes the activity.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle("Permission Needed")
                        .setMessage("Please click on ALLOW on coming messages to view the details.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                });
                // onStart runs again each time the fragment starts, so the dialog reappears on
                // every start while the permission is still missing.
                dialogBuilder.create().show();
            }
        }
        else
        {
            loadImei();
            loadPhoneNumber();
            loadSimDetails();
        }

    }
	
	/**
	 * Registers the same listener again for signal strengths; onPause() turns it off with LISTEN_NONE.
	 * signalListener stays null until loadPhoneNumber or loadSimDetails has run. Any resulting
	 * exception is logged, so this never throws.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
        try
        {
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		catch (NullPointerException e) {
			Log.e("exception", "" + e);
		}
		catch (SecurityException e) {
			Log.e("exception", "" + e);
		} catch (IllegalArgumentException e) {
			Log.e("exception", "" + e);
		} catch (ActivityNotFoundException e) {
			Log.e("exception", "" + e);
		} catch (RuntimeException e) {
			Log.e("exception", "" + e);
		} catch (Exception e) {
			Log.e("exception", "" + e);
		}

	}


	/**
	 * Pairs with onResume(): LISTEN_NONE stops callbacks for this listener. Failures are only logged.
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
        try
        {
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		}
		catch (NullPointerException e) {
			Log.e("exception", "" + e);
		} catch (SecurityException e) {
			Log.e("exception", "" + e);
		} catch (IllegalArgumentException e) {
			Log.e("exception", "" + e);
		} catch (ActivityNotFoundException e) {
			Log.e("exception", "" + e);
		} catch (RuntimeException e) {
			Log.e("exception", "" + e);
		} catch (Exception e) {
			Log.e("exception", "" + e);
		}
	}

    /**
     * Receives strength updates while registered and writes them into the enclosing fragment's
     * signalView, using the fragment's getString for the rating words. Any exception shows nosim
     * in place of a reading.
     */
    private class SignalStrengthListener  extends PhoneStateListener
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrengths) 
		{
            try{
                // getGsmSignalStrength() gives ASU from 0 to 31, or 99 when the value is unknown.
                int asu = signalStrengths.getGsmSignalStrength();
                // GSM ASU to dBm
                int signalStrength = (2 * asu) -113;
                String asuString;
                String signalStrengthString = "";

                // Called before the unknown check, so the superclass sees every update, including
                // an ASU of 99.
                super.onSignalStrengthsChanged(signalStrengths);
                // 99 is the GSM reading for an unknown signal, as on LTE or CDMA networks.
                if (asu == 99) {
                    signalView.setText(R.string.unKnown);
                    return;
                }
                // Reads the ASU a second time for the text; it comes from the same SignalStrength
                // object as asu.
                asuString = String.valueOf(signalStrengths.getGsmSignalStrength());
                Log.e("Signal ASU:", "" + asu);
                Log.e("Signal dBm:", "" + signalStrength);
                // Because 2*asu-113 is always odd, the -70, -80, -90 and -100 edges are never hit
                // exactly. -105 is reached at ASU 4 and rates bad, while ASU 3 gives -107 and
                // rates worst. ASU 20 gives -73, which is below -70 and above -80, so it rates
                // verygood.
                if(signalStrength >= (-70))
                {
                    signalStrengthString = getString(R.string.strong);
                }
                else if((signalStrength < (-70)) && signalStrength > (-80))
                {
                    signalStrengthString = getString(R.string.verygood);
                }
                else if((signalStrength <= (-80)) && signalStrength > (-90))
                {
                    signalStrengthString = getString(R.string.good);
                }
                else if((signalStrength <= (-90)) && signalStrength >= (-100))
                {
                    signalStrengthString = getString(R.string.poor);
                }
                else if((signalStrength < (-100)) && signalStrength >= (-105))
                {
                    signalStrengthString = getString(R.string.bad);
                }
                else if(signalStrength < (-105))
                {
                    signalStrengthString = getString(R.string.worst);
                }
                // For ASU 20 the text is "-73 dBm  20 asu (" followed by the verygood string and
                // ")".
                signalView.setText(""+signalStrength+" dBm  "+asuString +" asu ("+signalStrengthString+")");
            }			
			catch (SecurityException e) {
				// Each catch below does the same thing: log, then show nosim in signalView.
				Log.e("exception", "" + e);
				signalView.setText(R.string.nosim);
			} catch (IllegalArgumentException e) {
				Log.e("exception", "" + e);
				signalView.setText(R.string.nosim);
			} catch (ActivityNotFoundException e) {
				Log.e("exception", "" + e);
				signalView.setText(R.string.nosim);
			} catch (NullPointerException e) {
				Log.e("exception", "" + e);
				signalView.setText(R.string.nosim);
			} catch (RuntimeException e) {
				Log.e("exception", "" + e);
				signalView.setText(R.string.nosim);
			} catch (Exception e) {
				Log.e("exception", "" + e);
				signalView.setText(R.string.nosim);
			}
		}
	}
}
