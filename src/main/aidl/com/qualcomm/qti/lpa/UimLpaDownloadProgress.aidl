package com.qualcomm.qti.lpa;

parcelable UimLpaDownloadProgress;
