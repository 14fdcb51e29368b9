/* Stand-in for the Facebook SDK's ShareLinkContent (stubs/): a link to share with its title, image and description. */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Values are set on a Builder and copied when build() runs, so later Builder calls do not change a
 * built object; fields never set stay null.
 */
public final class ShareLinkContent {

	private final Uri contentUrl;
	private final String contentTitle;
	private final Uri imageUrl;
	private final String contentDescription;

	private ShareLinkContent(Builder b) {
		contentUrl = b.contentUrl;
		contentTitle = b.contentTitle;
		imageUrl = b.imageUrl;
		contentDescription = b.contentDescription;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public Uri getImageUrl() {
		return imageUrl;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public static final class Builder {
		private Uri contentUrl;
		private String contentTitle;
		private Uri imageUrl;
		private String contentDescription;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
