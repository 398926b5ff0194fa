package com.rentadex.android.sync.client;

//general use args decoder for success
public class OkResult {
}
