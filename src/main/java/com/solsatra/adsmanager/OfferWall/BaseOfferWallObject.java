/*
 * Wraps an offer wall ad so the ads manager calls it through guarded entry points, and display
 * events are reported back to the owning provider. The Internal methods call the subclass's Close,
 * Destroy, IsValid and Show inside try/catch, and they log any exception instead of letting it
 * propagate. The OnDisplay, OnClose, OnShowError and OnClick callbacks forward each event to the
 * provider, tagged with the location saved by the last show request. An on-display flag blocks a
 * second show until a close or a show error clears it.
 */
package com.solsatra.adsmanager.OfferWall;

import com.solsatra.adsmanager.BaseAdsProvider;
import com.solsatra.adsmanager.JavaUtils;

public abstract class BaseOfferWallObject implements OfferWallObjectAPIInterface, OfferWallObjectInterface
{
	private String m_adsLocation;
	private boolean m_onDisplay;
	private BaseAdsProvider m_provider;
	
	public BaseOfferWallObject(BaseAdsProvider provider)
	{
		m_provider = provider;
		m_onDisplay = false;
		m_adsLocation = "";
	}
	
	public void CloseInternal()
	{
		try
		{
			Close();
		}
		catch (Exception e)
		{
			JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/OfferWall/BaseOfferWallObject.java[70]",
			                       "CloseInternal",
			                       e);
		}
	}
	
	public void DestroyInternal()
	{
		try
		{
			Destroy();
		}
		catch (Exception e)
		{
			JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/OfferWall/BaseOfferWallObject.java[59]",
			                       "DestroyInternal",
			                       e);
		}
	}
	
	public boolean IsValidInternal()
	{
		// If IsValid throws, the method returns false because this initial value is kept.
		boolean isValid = false;
		try
		{
			isValid = IsValid();
		}
		catch (Exception e)   
		{
			JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/OfferWall/BaseOfferWallObject.java[47]",
			                       "IsValidInternal",
			                       e);
		}
		
		return isValid;
	}
	
	@Override
	public void OnClick(String tag)
	{
		// A click does not change the on-display flag.
		m_provider.OnOfferWallClicked (m_adsLocation, tag);
	}
	
	@Override
	public void OnClose(String tag)
	{
		m_onDisplay = false;
		m_provider.OnOfferWallClosed (m_adsLocation, tag);
	}
	
	@Override
	public void OnDisplay(String tag)
	{
		m_onDisplay = true;
		m_provider.OnOfferWallOnScreen (m_adsLocation, tag);
	}
	
	@Override
	public void OnShowError(int errorCode, String tag)
	{
		m_onDisplay = false;
		m_provider.OnOfferWallShowError (errorCode, m_adsLocation, tag);
	}
	
	public void ShowInternal(String location, String tag)
	{
		// A show request while the flag is set is logged and dropped, and the stored location
		// stays unchanged.
		if (m_onDisplay)
		{
			JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/OfferWall/BaseOfferWallObject.java[26]",
			                             "ShowInternal",
			                             "Trying to show on screen offerwall");
			return;
		}
		
		// The location is stored before Show so that callbacks raised during or after Show report
		// it.
		m_adsLocation = location;
		try
		{
			Show(m_adsLocation, tag);
		}
		catch (Exception e)
		{
			JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/OfferWall/BaseOfferWallObject.java[36]",
			                       "ShowInternal",
			                       e);
			// A throwing Show is reported to the provider as a show error with code 8888 and tag
			// "exception", and the flag stays false.
			m_provider.OnOfferWallShowError(8888, m_adsLocation, "exception");
		}
	}
}
