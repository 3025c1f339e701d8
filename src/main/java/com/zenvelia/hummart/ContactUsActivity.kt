/*
 * Shows a map centred on a fixed store position. onCreate inflates the layout and calls init,
 * which sets the title and asks the SupportMapFragment for its map asynchronously; onMapReady then
 * places one marker at the AppConstant coordinates and animates the camera to it.
 */
package com.zenvelia.hummart

import android.content.Context
import android.os.Bundle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zenvelia.hummart.util.AppConstant

class ContactUsActivity : BaseActivity(), OnMapReadyCallback {

    internal lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us_screen)
        init()
    }

    internal fun init() {
        mContext = this@ContactUsActivity
        setupToolbarAddAddress()
        lbl_title.setText(R.string.contact_us)

        setUpGoogleMap()
    }

    private fun setUpGoogleMap() {
        // The cast is nullable, so if the layout has no fragment with id map, no map is requested
        // and onMapReady never runs.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.apply {
            mapType = GoogleMap.MAP_TYPE_NORMAL
            val storeLocation = LatLng(AppConstant.HUM_MART_LAT, AppConstant.HUM_MART_LONG)
            addMarker(MarkerOptions().position(storeLocation).title(getString(R.string.hum_mart)))
            // The target and zoom level 12 are applied together in one camera animation.
            animateCamera(CameraUpdateFactory.newLatLngZoom(storeLocation, 12f))
        }
    }
}
