package com.ixrenix.manager.arch.api.bean
