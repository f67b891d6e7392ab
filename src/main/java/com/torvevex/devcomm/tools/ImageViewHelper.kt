/*
 * Loads images into an AppCompatImageView through Glide, showing a local placeholder drawable when
 * the address is null or equals DEFAULT_IMAGE_URL. The overloads differ in source type and shape:
 * circle crop, center crop or rounded corners.
 */
package com.torvevex.devcomm.tools

import android.net.Uri

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torvevex.devcomm.R

const val DEFAULT_IMAGE_URL = "https://app.example/public/images/avatar.png"

fun AppCompatImageView.setImageResource(imageUri: String?, applyCircle:Boolean = false, forceShowDefault: Boolean = false) {
    // The default address counts as missing unless forceShowDefault is true; for example,
    // DEFAULT_IMAGE_URL with the flag false falls to the else branch and shows only the
    // placeholder.
    if(imageUri != null && (DEFAULT_IMAGE_URL != imageUri || forceShowDefault)){
        Glide.with(context).load(imageUri).apply {
            if(applyCircle) {
                this.apply(RequestOptions.circleCropTransform().placeholder(R.drawable.outline_perm_identity_white_24)).into(this@setImageResource)
            } else {
                this.apply(RequestOptions().placeholder(R.drawable.outline_perm_identity_white_24).centerCrop()).into(this@setImageResource)
            }
        }
    } else {
        Glide.with(context).load(R.drawable.outline_perm_identity_white_24).into(this)
    }
}

/**
 * Delegates with applyCircle and forceShowDefault both false.
 */
@JvmName("setImageResourceOf") fun setImageResource(view: AppCompatImageView, imageUri: String?) = view.setImageResource(imageUri)

/**
 * Unlike the String overloads, this one has no null or default-address check, so the given Uri is
 * always requested.
 */
fun AppCompatImageView.setImageResource(uri: Uri, applyCircle:Boolean = false) {
    Glide.with(context).load(uri).apply {
        if(applyCircle) {
            this.apply(RequestOptions.circleCropTransform().placeholder(R.drawable.outline_perm_identity_white_24)).into(this@setImageResource)
        } else {
            this.apply(RequestOptions().placeholder(R.drawable.outline_perm_identity_white_24).centerCrop()).into(this@setImageResource)
        }
    }
}

/**
 * Here the default address is always replaced by the placeholder, and the placeholder gets the
 * same center crop and rounded corners.
 */
fun AppCompatImageView.setImageResource(imageUri: String?, roundingRadius: Int){
    val requestManager = Glide.with(context)

    if(imageUri != null && DEFAULT_IMAGE_URL != imageUri){
        requestManager
            .load(imageUri)
            .placeholder(R.drawable.outline_perm_identity_white_24)
            .transform(CenterCrop(), RoundedCorners(roundingRadius)).into(this)
    } else {
        requestManager
            .load(R.drawable.outline_perm_identity_white_24)
            .transform(CenterCrop(), RoundedCorners(roundingRadius)).into(this)
    }
}

/**
 * A null url gives false.
 */
fun isDefaultImageUrl(url: String?): Boolean {
    return if (url != null) {
        url == DEFAULT_IMAGE_URL
    } else {
        false
    }
}

/**
 * The JvmName is required because this extension and the function above would both compile to
 * isDefaultImageUrl(String).
 */
@JvmName("isDefaultImageUrlOf") fun String?.isDefaultImageUrl(): Boolean = isDefaultImageUrl(this)
