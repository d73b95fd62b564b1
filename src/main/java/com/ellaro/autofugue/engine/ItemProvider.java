package com.ellaro.autofugue.engine;

import java.util.List;

interface ItemProvider {

    public List getItems();
}
