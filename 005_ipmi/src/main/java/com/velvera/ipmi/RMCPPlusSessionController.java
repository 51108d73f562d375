package com.velvera.ipmi;

// placeholder: being written (RMCP+ login)
public class RMCPPlusSessionController extends RMCPSessionController {
}
