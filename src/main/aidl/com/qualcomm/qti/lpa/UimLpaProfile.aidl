package com.qualcomm.qti.lpa;

parcelable UimLpaProfile;
