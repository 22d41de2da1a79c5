// Stand-in for the ValroVan game SDK's charge result; the stand-in SDK never charges, so it holds
// nothing.
package com.valrovan.sdk.vo;

public class PayResult {
}
