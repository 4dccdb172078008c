// Stand-in for the AWS Mobile SDK's configuration holder (aws-android-sdk-core), which isn't served
// here: only passed to IdentityProvider.initialize, so it carries nothing.
package com.amazonaws.mobile.config

class AWSConfiguration
