package com.syvonix.finochat.repository.eventbus;
